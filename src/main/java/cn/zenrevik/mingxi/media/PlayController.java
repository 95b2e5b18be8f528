/*
 * Plays one chapter at a time from the shared PlayQueue state. play stops any current playback
 * first. For a local book it starts a PlayRunnable thread on the chapter's source. For other book
 * types it resolves the chapter, looks for a finished download or cached bytes, and starts
 * AslRunnable. configureBuffers writes bitrate-based buffer thresholds into AppConstants, and a
 * PlayDownloader fills the file and reports through progressHandler. The player is static, so all
 * instances share it; stopPlayback saves its position into the recent record, releases it and
 * clears per-chapter fields through stopAndReset. The notify methods pass each change to the
 * listeners set through the four setters, and each does nothing while its listener is unset.
 */
package cn.zenrevik.mingxi.media;

import android.content.Intent;
import android.os.Handler;

import cn.zenrevik.mingxi.controller.SleepTimerController;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NotificationHelper;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.StringUtil;
import cn.zenrevik.mingxi.util.UmengStats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Timer;

public class PlayController {
    static final int RELOAD_MESSAGE = 134217733;
    /**
     * Shared by every instance. stopPlayback stops, releases and nulls it, and each method here
     * checks it for null before use.
     */
    static SystemNetPlayer player;
    static int playState = 0;
    /**
     * While true, togglePause and resumeIfPaused leave a paused player paused; stopAndReset sets
     * it back to false.
     */
    private boolean manuallyPaused;
    private Timer progressTimer;
    private PlayProgressListener progressListener;
    private PlaybackCallback chapterListener;
    private PlayStatusListener stateListener;
    private PlayDownloader downloader;
    private PlaybackObserver completionObserver;
    Song currentChapter;
    ChapterBook currentRecord;

    /**
     * Set only by pausePlayback. resumeIfPaused resumes only while this is set, so a pause made
     * through togglePause is not undone by it.
     */
    boolean autoPaused;
    /**
     * The file to play: a local chapter's source, a finished download or a cache path.
     * startDownload also passes it to PlayDownloader.
     */
    String filePath;
    String basePath;
    boolean localPlaybackStarted;
    ContentRepository repository;
    Handler reloadHandler;
    /**
     * Set true when cached bytes are found or a download starts, and cleared once the playback
     * thread is launched or playback stops.
     */
    boolean needsBuffering;
    long position;

    /**
     * Picks the larger start buffer in configureBuffers. It is cleared on every chapter change and
     * on completion.
     */
    boolean highQuality;
    DownloadTask loadBean;
    /**
     * While true, startDownload asks for the file from byte 0 with length 0. It becomes false once
     * a download task or cache entry reports a nonzero file length.
     */
    boolean lengthUnknown;
    long fileLength;
    long startOffset;

    /**
     * Both buffered lengths start from the bytes already on disk when a download or cache entry is
     * found.
     */
    long lastBufferedLength;
    long bufferedLength;
    int playbackByteOffset;
    int loadState;

    /**
     * Millisecond offset to resume from, read from the recent record's mode. PlayEventHandler also
     * seeks back to it when a chapter stops early.
     */
    int resumePosition;
    /**
     * Buffered length at the moment the playback thread started. seekTo treats a value equal to
     * fileLength as a fully buffered file.
     */
    long playedFrom;
    Handler progressHandler;
    boolean downloadStarted;
    int playMode;
    CompletionListener completionListener;
    ErrorListener errorListener;
    /**
     * The restart, download-error and play-error counters survive stopAndReset. They are cleared
     * on chapter changes, on completion or by restartPlayback.
     */
    int restartCount;
    int downloadErrorRetries;
    int playErrorRetries;
    long cacheStart;
    long lastRecordSaveTime;
    /**
     * Early-stop retries for the current chapter, counted by PlayEventHandler and cleared by
     * stopAndReset.
     */
    int errorRetries;
    long lastLengthSaveTime;
    /**
     * Chapter length in milliseconds, or 0 for a local chapter.
     */
    int chapterDuration;
    int bitrate;
    long savedPosition;
    int errorCount;
    long errorWindowStart;
    long lastErrorTime;

    /**
     * Builds the completion, error and reload handlers around this instance, so their callbacks
     * act on this controller's fields.
     */
    public PlayController() {
        this.highQuality = false;
        this.position = 0L;
        this.progressListener = null;
        this.chapterListener = null;
        this.stateListener = null;
        this.completionObserver = null;
        this.restartCount = 0;
        this.playMode = 1;
        this.downloadStarted = false;
        this.playErrorRetries = 0;
        this.cacheStart = 0L;
        this.lastRecordSaveTime = 0L;
        this.downloadErrorRetries = 0;
        this.startOffset = 0L;
        this.playbackByteOffset = 0;
        this.autoPaused = false;
        this.errorRetries = 0;
        this.playedFrom = 0L;
        this.completionListener = new PlayEventHandler(this);
        this.errorListener = new PlayErrorListener(this);
        this.reloadHandler = new ReloadHandler(this);
        Logger.d("PlayController", "PlayController()");
        this.repository = new ContentRepository();
    }

    /**
     * Clears per-chapter state. lengthUnknown is set back to true, so the next download starts at
     * byte 0 until a known length is loaded. highQuality, playErrorRetries, restartCount,
     * downloadErrorRetries and cacheStart are left alone; callers that move between chapters reset
     * those themselves.
     */
    private void stopAndReset() {
        this.basePath = "";
        this.filePath = "";
        this.fileLength = 0L;
        this.lastBufferedLength = 0L;
        this.bufferedLength = 0L;
        this.localPlaybackStarted = false;
        this.lengthUnknown = true;
        this.manuallyPaused = false;
        this.resumePosition = 0;
        this.lastRecordSaveTime = 0L;
        this.downloadStarted = false;
        this.playMode = 1;
        this.errorRetries = 0;
        this.progressHandler = null;
        this.lastLengthSaveTime = 0L;
        this.playedFrom = 0L;
        this.playbackByteOffset = 0;
        this.startOffset = 0L;
        PlayQueue.mPlaying = false;
    }

    /**
     * Tells the completion observer, clears quality and play-error state, then broadcasts the
     * next-chapter action. The Activity is used when one is set, otherwise the bubble context.
     */
    final void sendNextBroadcast() {
        this.notifySkipToNext();
        this.highQuality = false;
        this.playErrorRetries = 0;
        Intent intent = new Intent("kw.mingxi.next");
        if (PlayQueue.mActivity != null) {
            PlayQueue.mActivity.sendBroadcast(intent);
        } else {
            PlayQueue.mBubbleContext.sendBroadcast(intent);
        }

        Logger.trace("PLAY_ERROR_TEST", "发送播放下一首广播");
    }

    /**
     * Sets the start, pause and resume thresholds in bytes. bitrate × 128 is one second of audio
     * at bitrate kbps (1024 bits per kilobit ÷ 8). For example, 128 kbps at normal quality gives
     * start 128·5·128 = 81920, pause 49152 and resume 81920. format must not be null.
     */
    void configureBuffers(int bitrate, String format) {
        if (this.highQuality) {
            AppConstants.BUFFER_START_LEN = (long) (bitrate * 10 * 128);
        } else {
            AppConstants.BUFFER_START_LEN = (long) (bitrate * 5 * 128);
        }

        AppConstants.BUFFER_PAUSE_LEN = (long) (bitrate * 3 * 128);
        AppConstants.BUFFER_RESUME_LEN = (long) (bitrate * 5 * 128);
        // wma raises the thresholds to floors: the 128 kbps example becomes 200000, 100000 and
        // 200000. aac replaces start with a fixed size by quality and only raises pause to at
        // least 20480.
        if (format.equals("wma")) {
            AppConstants.BUFFER_START_LEN = Math.max(AppConstants.BUFFER_START_LEN, 200000L);
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, 100000L);
            AppConstants.BUFFER_RESUME_LEN = Math.max(AppConstants.BUFFER_RESUME_LEN, 200000L);
        } else if (format.equals("aac")) {
            if (this.highQuality) {
                AppConstants.BUFFER_START_LEN = 52428800L;
            } else {
                AppConstants.BUFFER_START_LEN = 131072L;
            }

            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, 20480L);
        }

        Logger.d("PlayController",
                "start: " + AppConstants.BUFFER_START_LEN + ", pause: " + AppConstants.BUFFER_PAUSE_LEN +
                        ", resume: " + AppConstants.BUFFER_RESUME_LEN);
        Logger.d("PlayController", "bitrate: " + bitrate + " kbps");
    }

    /**
     * Rewrites the whole log with msg appended, with no trailing newline. Each read line gets a
     * newline back, so a file holding "a" plus msg "b" becomes "a\nb". Synchronized so that
     * concurrent calls do not interleave the read and the rewrite. Exceptions are printed and
     * swallowed.
     */
    synchronized void appendLog(String msg) {
        File oldFile = new File(AppInfo.getInstance().getDirectory(CacheType.LOG));
        if (!oldFile.exists()) {
            // mkdir creates only the last directory level of the log path.
            oldFile.mkdir();
        }

        try {
            File newFile = new File(oldFile, "playController_log.txt");
            if (!newFile.exists()) {
                newFile.createNewFile();
            }

            BufferedReader reader = new BufferedReader(new FileReader(newFile));
            String strLine = new String();
            String oldLog = new String();

            while ((strLine = reader.readLine()) != null) {
                oldLog = oldLog + strLine + "\n";
            }

            reader.close();
            oldLog = oldLog + msg;
            Logger.d("PlayController", "savedfile==" + newFile);
            newFile.createNewFile();
            FileOutputStream out = new FileOutputStream(newFile);
            out.write(oldLog.getBytes());
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * "PlayController" is joined to msg with no separator, so callers start msg with a space.
     */
    void logError(String msg, Exception exception) {
        UmengStats.reportException("PlayController" + msg, exception);
    }

    void logMessage(String msg) {
        UmengStats.reportError("PlayController" + msg);
    }

    /**
     * initLocalLoader runs only if initChapter succeeded. The steps after it need currentChapter,
     * and any exception there makes the result false.
     */
    private boolean initPlayback() {
        boolean success = false;
        Logger.d("PlayController", "init");
        if (this.initChapter() && this.initLocalLoader()) {
            try {
                this.prepareRecord();
                PlayerState.isFirstClickPlayBtn = true;
                this.notifyBookStarted(this.currentChapter.bookId);
                // startDownload does nothing until this handler exists; stopAndReset clears it
                // again.
                this.progressHandler = new PlayerMessageHandler(this);
                // Duration is in seconds; chapterDuration is in ms. For example, 300 s gives
                // 300000, and seekTo with exactly that value stops and advances instead of
                // seeking.
                this.chapterDuration = this.currentChapter.duration * 1000;
                this.notifyDuration(this.chapterDuration);
                NotificationHelper
                        .showNotification(this.currentChapter.name + "-" + this.currentChapter.artist);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return success;
    }

    /**
     * Builds the recent record for currentChapter, with position (mode) 0, and stores it.
     * stopPlayback later writes the player position into mode.
     */
    private void prepareRecord() {
        this.currentRecord = new ChapterBook();
        this.currentRecord.count = PlayQueue.mTotalCount;
        this.currentRecord.chapterTotal = PlayQueue.mIndex;
        this.currentRecord.mode = 0;
        this.currentRecord.chapterIndex = this.currentChapter.rid;
        this.currentRecord.tableId = this.currentChapter.bookId;
        this.currentRecord.type = PlayQueue.mType;
        this.currentRecord.subtitle = this.currentChapter.artist;
        this.currentRecord.summary = PlayQueue.mBookSummary;
        this.currentRecord.imageUrl = PlayQueue.mBookImgUrl;
        Logger.info("PlayController", "当前播放: " + this.currentChapter.name);
        // The artist is appended only when the title has no hyphen. "Book" with artist "Reader"
        // becomes "Book-Reader", while "Book-Reader" and a null title are kept as they are.
        if (PlayQueue.mBookTitle != null && !PlayQueue.mBookTitle.contains("-")) {
            this.currentRecord.title = PlayQueue.mBookTitle + "-" + this.currentChapter.artist;
        } else {
            this.currentRecord.title = PlayQueue.mBookTitle;
        }

        RecentManager.getInstance().addRecent(this.currentRecord);
        this.notifyChapterStart();
    }

    /**
     * Loads the chapter at PlayQueue.mIndex, queues it with CacheManager, removes it from the
     * error list and restores its resume position. An out-of-range index throws inside the try, so
     * it returns false without an error notice.
     */
    private boolean initChapter() {
        boolean isSuccess = false;

        try {
            this.currentChapter = null;
            if (PlayQueue.mChapterList != null && PlayQueue.mChapterList.size() != 0) {
                this.currentChapter = (Song) PlayQueue.mChapterList.get(PlayQueue.mIndex);
                Logger.d("PlayController",
                        "初始化chapter，mIndex=" + PlayQueue.mIndex + ", title=" + this.currentChapter.name);
                int rid = this.currentChapter.rid;
                PlayQueue.mRid = rid;
                CacheManager.getInstance().addTask(PlayQueue.buildCacheBean(this.currentChapter));
                // indexOf finds the position, and remove with an int argument removes by that
                // position.
                int errorIndex = PlayQueue.mErrorList.indexOf(rid);
                if (errorIndex != -1) {
                    PlayQueue.mErrorList.remove(errorIndex);
                }

                ChapterBook record = RecentManager.getInstance().getRecent(rid);
                if (record != null) {
                    // On the last chapter, a saved position within 10 s of the end restarts from
                    // 0. For example, 600 s with a saved 595000 ms gives 600000 − 595000 = 5000 ≤
                    // 10000, so it restarts at 0.
                    if (PlayQueue.mIndex == PlayQueue.mChapterList.size() - 1) {
                        if (this.currentChapter.duration * 1000 - record.mode <= 10000) {
                            this.resumePosition = 0;
                        } else {
                            this.resumePosition = record.mode;
                        }
                    } else {
                        this.resumePosition = record.mode;
                    }
                }

                Logger.trace("PLAY_ERROR_TEST", "initChapter()--true");
                isSuccess = true;
            } else {
                // An empty or null list records the current rid as failed and reports code 5.
                PlayQueue.mErrorList.add(PlayQueue.mRid);
                this.notifyPlayError(PlayQueue.mBookId, 0, 5);
                this.logMessage(" ChapterListIsNull");
                this.notifyStateChanged(false);
                Logger.trace("PLAY_ERROR_TEST", "initChapter()--false");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.trace("PLAY_ERROR_TEST", "initChapter()--excep--false");
        }

        return isSuccess;
    }

    /**
     * A task with status 2 is used directly: it supplies the file length and, if its file exists,
     * the buffered length and path. Any other task, or none, falls back to playCachedData. A zero
     * file length or zero downloaded length returns true and leaves the download to fetch the
     * data.
     */
    private boolean initLocalLoader() {
        boolean isSuccess = true;

        try {
            Logger.d("PlayController", "initLoader");
            DownloadTask loadTask = DownloadManager.getInstance().getTask(PlayQueue.mRid);
            if (loadTask != null && loadTask.status == 2) {
                if (loadTask.fileLength == 0L) {
                    return isSuccess;
                }

                this.lengthUnknown = false;
                this.fileLength = loadTask.fileLength;
                Logger.d("PlayController", "取得文件长度  " + this.fileLength);
                this.notifyTotalLength(this.fileLength);
                if (loadTask.downLength == 0L) {
                    return isSuccess;
                }

                String path = CommonUtil.getSongPath(loadTask);
                if (!(new File(path)).exists()) {
                    // The task points at a file that is gone, so its URL and state are cleared.
                    // Length and resume position are reset before the cache is tried.
                    DownloadManager.getInstance().setUrl(PlayQueue.mRid, "", "");
                    DownloadManager.getInstance().setState(PlayQueue.mRid, 0);
                    this.lengthUnknown = true;
                    this.fileLength = 0L;
                    Logger.d("PlayController", "文件不存在");
                    this.resumePosition = 0;
                    isSuccess = this.playCachedData();
                    return isSuccess;
                }

                this.filePath = path;
                Logger.d("PlayController", "已下载, 开始播放");
                this.bufferedLength = loadTask.downLength;
                this.lastBufferedLength = this.bufferedLength;
                this.notifyBufferedLength(this.bufferedLength);
                Logger.d("PlayController", "播放缓存的作品 mPath= " + this.filePath);
                // Set just before the check, so the thread starts exactly when none has started
                // and the buffer has reached BUFFER_START_LEN. Otherwise needsBuffering stays
                // true.
                this.needsBuffering = true;
                if (!this.localPlaybackStarted && this.needsBuffering && this.bufferedLength >= AppConstants.BUFFER_START_LEN) {
                    Logger.d("PlayController", "启动播放线程");
                    this.playedFrom = this.bufferedLength;
                    this.localPlaybackStarted = true;
                    this.needsBuffering = false;
                    Thread playThread = new Thread(new PlayRunnable(this));
                    playThread.setName("LocalPlayerThread");
                    playThread.start();
                }

                return isSuccess;
            }

            isSuccess = this.playCachedData();
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Uses CacheManager's entry for the rid. A missing entry reports code 6 and returns false. An
     * empty sig or zero length returns true with the length still unknown, and zero downloaded
     * bytes returns true with the length known.
     */
    private boolean playCachedData() {
        boolean isSuccess = false;

        try {
            this.loadBean = CacheManager.getInstance().getDownloadTask(PlayQueue.mRid);
            Logger.d("PlayController", "mLoadbean " + this.loadBean);
            if (this.loadBean == null) {
                PlayQueue.mErrorList.add(PlayQueue.mRid);
                this.logMessage(" playCacheDataNotFoundInDatabase");
                this.notifyPlayError(PlayQueue.mBookId, 0, 6);
                this.notifyStateChanged(false);
                return isSuccess;
            }

            if (StringUtil.isEmpty(this.loadBean.sig) || 0L == this.loadBean.fileLength) {
                return true;
            }

            this.lengthUnknown = false;
            this.fileLength = this.loadBean.fileLength;
            Logger.d("PlayController", "取得文件长度  " + this.fileLength);
            this.notifyTotalLength(this.fileLength);
            if (this.loadBean.downLength == 0L) {
                return true;
            }

            String fileName = this.currentChapter.rid + "";
            // A deleted cache file still counts as success, but bufferedLength and filePath stay
            // unset, so playback waits for a download.
            if (!(new File(CommonUtil.getCachePath(fileName, this.loadBean.format))).exists()) {
                Logger.d("PlayController", "缓存文件已删除");
                this.resumePosition = 0;
                Logger.trace("PLAY_ERROR_TEST", "缓存文件已删除");
                isSuccess = true;
                return isSuccess;
            }

            Logger.d("PlayController", "有缓存, 开始播放");
            this.bufferedLength = this.loadBean.downLength;
            this.lastBufferedLength = this.bufferedLength;
            this.notifyBufferedLength(this.bufferedLength);
            this.filePath = CommonUtil.getCachePath(fileName, this.loadBean.format);
            Logger.d("PlayController", "播放缓存的作品 mPath= " + this.filePath);
            this.needsBuffering = true;
            if (!this.localPlaybackStarted && this.needsBuffering && this.bufferedLength >= AppConstants.BUFFER_START_LEN) {
                Logger.d("PlayController", "启动播放线程");
                this.playedFrom = this.bufferedLength;
                this.localPlaybackStarted = true;
                this.needsBuffering = false;
                Logger.trace("PLAY_ERROR_TEST", "播放缓存的作品");
                Thread playThread = new Thread(new PlayRunnable(this));
                playThread.setName("NetPlayerThead");
                playThread.start();
            }

            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Nothing happens when mIndex is -1 or the list is empty. An index past the end is clamped to
     * the last chapter.
     */
    private void playLocalChapter() {
        if (PlayQueue.mIndex != -1 && PlayQueue.mChapterList != null && PlayQueue.mChapterList.size() != 0) {
            if (PlayQueue.mIndex < PlayQueue.mChapterList.size()) {
                this.currentChapter = (Song) PlayQueue.mChapterList.get(PlayQueue.mIndex);
            } else {
                this.currentChapter = (Song) PlayQueue.mChapterList.get(PlayQueue.mChapterList.size() - 1);
            }

            this.filePath = this.currentChapter.source;
            // A local file's length is known only to the player: PlayRunnable takes it from there.
            this.chapterDuration = 0;
            // Equal total and buffered lengths report the file as fully available.
            this.notifyTotalLength(1000L);
            this.notifyBufferedLength(1000L);
            Logger.d("PlayController", "启动播放线程");
            PlayQueue.mPlaying = true;
            PlayQueue.mRid = this.currentChapter.rid;
            PlayerState.isFirstClickPlayBtn = true;
            ChapterBook record = RecentManager.getInstance().getRecent(this.currentChapter.rid);
            if (record != null) {
                // The saved position is used as is, without the near-end check initChapter
                // applies.
                this.resumePosition = record.mode;
            }

            this.prepareRecord();
            this.notifyBookStarted(this.currentChapter.bookId);

            try {
                this.appendLog("开始播放 " + this.currentChapter.name);
                Logger.info("test", "开始播放 " + this.currentChapter.name);
                this.localPlaybackStarted = true;
                this.needsBuffering = false;
                Logger.trace("PLAY_ERROR_TEST", "开始进入本地播放");
                Thread playThread = new Thread(new PlayRunnable(this));
                playThread.setName("PlayRunnable");
                playThread.start();
                NotificationHelper.showNotification(this.currentChapter.name);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Does nothing before initPlayback has set progressHandler. With a known length it resumes
     * from bufferedLength; otherwise it starts from byte 0.
     */
    final void startDownload() {
        Logger.info("PlayController", "DownloadRunnable");
        if (this.progressHandler != null) {
            if (this.lengthUnknown) {
                this.downloader = new PlayDownloader(this.basePath, this.filePath, 0L, 0L, this.progressHandler);
            } else {
                this.downloader = new PlayDownloader(this.basePath, this.filePath, this.bufferedLength, this.fileLength,
                        this.progressHandler);
            }

            if (this.downloader != null) {
                this.downloader.start();
                this.needsBuffering = true;
            }

        }
    }

    /**
     * Counts finished chapters while a sleep count is set (−1 means none). When the count equals
     * SLEEP_SETS_MODE it resets the sleep timer and returns true so that nothing more plays. With
     * mode 3, the third finished chapter returns true.
     */
    final boolean checkSleepStop() {
        if (PlayerState.SLEEP_SETS_MODE != -1) {
            ++PlayerState.SLEEP_SETS_COUNT;
            Logger.trace("playend", PlayerState.SLEEP_SETS_COUNT + "");
            if (PlayerState.SLEEP_SETS_COUNT == PlayerState.SLEEP_SETS_MODE) {
                SleepTimerController.getInstance(PlayerState.MainActivity).resetSleepTimer();
                return true;
            }
        }

        return false;
    }

    /**
     * Runs ProgressTimerTask every second after a one-second delay. Each call creates a new Timer,
     * and stopPlayback cancels only the one held here.
     */
    final void startProgressTimer() {
        this.progressTimer = new Timer();
        this.progressTimer.schedule(new ProgressTimerTask(this), 1000L, 1000L);
    }

    /**
     * The order matters. The position is read before the player is released, and the downloader
     * and timer stop before stopAndReset clears the fields they use. An exception skips every
     * later step, including the reset.
     */
    final void stopPlayback() {
        try {
            this.notifyStateChanged(false);
            this.notifyPlayingChanged(true);
            this.notifyTotalLength(0L);
            this.notifyBufferedLength(0L);
            this.notifyDuration(0L);
            this.notifyPlayPosition(0L);
            this.notifyStopped();
            if (player != null && this.currentRecord != null && this.currentChapter != null) {
                this.currentRecord.mode = player.getCurrentPosition();
                RecentManager.getInstance().saveRecentItem(this.currentRecord);
            }

            this.needsBuffering = false;
            NotificationHelper.showNotification("");
            if (this.downloader != null) {
                this.downloader.stop();
                this.downloader = null;
                Logger.trace("PLAY_ERROR_TEST", "mDownloader.stop()");
            }

            if (player != null) {
                player.stop();
                player.release();
                player = null;
                Logger.trace("PLAY_ERROR_TEST", "mPlayer.release()");
            }

            if (this.progressTimer != null) {
                this.progressTimer.purge();
                this.progressTimer.cancel();
                this.progressTimer = null;
            }

            this.stopAndReset();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that overlapping calls cannot interleave stopping and starting. stopPlayback
     * first saves the previous chapter's position, then the book type picks the local path or the
     * download/cache path.
     */
    public final synchronized void play() {
        Logger.d("PlayController", "play()");
        if (PreferenceUtil.getInt("sp_support_media_new", -1) == AppConstants.SUPPORT_NONE) {
            CommonUtil.showToast(AppConstants.TIP_NOT_SUPPORT);
        } else {
            AppConstants.RESTART_APP = false;
            this.stopPlayback();
            Logger.trace("PLAY_ERROR_TEST", "play()中的stopPlay()执行完毕");
            this.notifyStateChanged(true);
            if (PlayQueue.mType == AppConstants.BOOKTYPE_LOCAL) {
                UmengStats.reportEvent("PlayLocalCount");
                this.playLocalChapter();
            } else {
                UmengStats.reportEvent("PlayCount");
                // AslRunnable starts only after the chapter, loader and record have all been set
                // up.
                if (this.initPlayback()) {
                    if (this.currentChapter != null) {
                        try {
                            this.appendLog("开始播放 " + this.currentChapter.name);
                            Logger.info("test", "开始播放 " + this.currentChapter.name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    PlayQueue.mPlaying = true;
                    Thread asl = new Thread(new AslRunnable(this));
                    asl.setName("AslRunnable");
                    asl.start();
                }
            }

        }
    }

    /**
     * Progress callbacks always receive false as their first argument. The code here is 5 for an
     * empty chapter list and 6 for a missing cache entry, with kind 0.
     */
    final void notifyPlayError(int bookId, int kind, int code) {
        if (this.progressListener != null) {
            this.progressListener.onSeekRange(false, bookId, kind, code);
        }

    }

    final void notifyTotalLength(long length) {
        if (this.progressListener != null) {
            this.progressListener.onFileLengthChanged(false, length);
        }

    }

    public final void setStateListener(PlayStatusListener listener) {
        this.stateListener = listener;
    }

    public final void setCompletionListener(PlaybackObserver listener) {
        this.completionObserver = listener;
    }

    public final void setProgressListener(PlayProgressListener listener) {
        this.progressListener = listener;
    }

    public final void setChapterListener(PlaybackCallback listener) {
        this.chapterListener = listener;
    }

    final void notifyPlayingChanged(boolean state) {
        if (this.stateListener != null) {
            this.stateListener.onPlayChanged(state);
        }

    }

    /**
     * Returns false when there is no player, it is not prepared, or it is neither playing nor
     * paused. An offset equal to chapterDuration ends the chapter instead of seeking.
     */
    public final boolean seekTo(int offset) {
        boolean isSuccess = true;

        try {
            // For a local chapter chapterDuration is 0, so seekTo(0) stops playback and advances
            // to the next chapter.
            if (offset == this.chapterDuration) {
                this.stopPlayback();
                this.sendNextBroadcast();
            } else if (player == null) {
                Logger.d("starttime", "mPlayer == null");
                isSuccess = false;
            } else if (!player.isPrepared()) {
                Logger.d("starttime", "!mPlayer.isPrepared()");
                isSuccess = false;
            } else if (!player.isPlaying() && !player.isPaused()) {
                isSuccess = false;
            } else {
                Logger.d("starttime", "1");
                // The whole file is buffered when playback started from its full length
                if (this.playedFrom == this.fileLength) {
                    Logger.d("starttime", "1whereto" + offset);
                    player.seekLocal(offset);
                } else {
                    Logger.d("starttime", "2whereto" + offset);
                    player.seek(offset);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }

        return isSuccess;
    }

    final void notifyBookStarted(int bookId) {
        if (this.progressListener != null) {
            this.progressListener.onBufferProgress(false, bookId);
        }

    }

    final void notifyBufferedLength(long value) {
        if (this.progressListener != null) {
            this.progressListener.onDurationChanged(false, value);
        }

    }

    final void notifyStateChanged(boolean state) {
        if (this.stateListener != null) {
            this.stateListener.onPauseChanged(state);
        }

    }

    public final boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    final void notifyDuration(long value) {
        if (this.progressListener != null) {
            this.progressListener.onCacheChanged(false, value);
        }

    }

    /**
     * Pauses a playing player and returns true. Resumes a paused one unless manuallyPaused is set,
     * and returns false in that case. Returns false with no player and true in any other case,
     * including an exception.
     */
    public final boolean togglePause() {
        boolean isSuccess = false;

        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    PlayQueue.mPlaying = false;
                    this.notifyPlayingChanged(true);
                    isSuccess = true;
                } else if (player.isPaused() && !this.manuallyPaused) {
                    player.resume();
                    PlayQueue.mPlaying = true;
                    this.notifyPlayingChanged(false);
                } else {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = true;
        }

        return isSuccess;
    }

    final void notifyPlayPosition(long value) {
        if (this.progressListener != null) {
            this.progressListener.onPositionChanged(false, value);
        }

    }

    /**
     * Undoes only a pause made by pausePlayback, and returns true when it resumed.
     */
    public final boolean resumeIfPaused() {
        boolean isSuccess = false;

        try {
            if (player != null && this.autoPaused && player.isPaused() && !this.manuallyPaused) {
                player.resume();
                this.autoPaused = false;
                this.notifyPlayingChanged(false);
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Unlike togglePause, this leaves PlayQueue.mPlaying unchanged and marks the pause as
     * automatic so that resumeIfPaused can undo it.
     */
    public final boolean pausePlayback() {
        boolean isSuccess = false;

        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                this.autoPaused = true;
                this.notifyPlayingChanged(true);
                isSuccess = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * There is no bounds check here. A non-local chapter past the end fails in initChapter, and a
     * local one is clamped to the last chapter.
     */
    public final void nextChapter() {
        this.highQuality = false;
        this.playErrorRetries = 0;
        Logger.info("PlayController", "下一首");
        ++PlayQueue.mIndex;
        this.play();
    }

    public final void previousChapter() {
        this.highQuality = false;
        this.playErrorRetries = 0;
        Logger.info("PlayController", "上一首");
        --PlayQueue.mIndex;
        this.play();
    }

    /**
     * Plays the current chapter again; play stops it first, which saves the position it resumes
     * from.
     */
    final void replay() {
        this.play();
    }

    /**
     * Clears the restart and download-error counters and stops playback; it does not start it
     * again.
     */
    public final void restartPlayback() {
        this.restartCount = 0;
        this.downloadErrorRetries = 0;
        this.stopPlayback();
    }

    public final void stopPlayer() {
        this.stopPlayback();

        // stopPlayback nulls player when it completes, so this release is reached only if
        // stopPlayback ended before that step.
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each of these forwards to one callback: stop to onPlayStateChanged, chapter start and pause
     * to onPrepare and onRelease, and download finish and skip to the observer's onStart and
     * onStop.
     */
    final void notifyStopped() {
        if (this.progressListener != null) {
            this.progressListener.onPlayStateChanged(false);
        }

    }

    final void notifyChapterStart() {
        if (this.chapterListener != null) {
            this.chapterListener.onPrepare();
        }

    }

    final void notifyChapterPause() {
        if (this.chapterListener != null) {
            this.chapterListener.onRelease();
        }

    }

    final void notifyDownloadFinished() {
        if (this.completionObserver != null) {
            this.completionObserver.onStart();
        }

    }

    final void notifySkipToNext() {
        if (this.completionObserver != null) {
            this.completionObserver.onStop();
        }

    }

}
