/*
 * preCacheNext is the synchronized entry point. It skips everything when the device probe stored
 * SUPPORT_NONE, clears state with reset, then calls prepareCache, which picks the next Song,
 * registers it with CacheManager and reads its download and cache records. Those records set
 * fileLength, cachedLength, localPath and needsDefaultRate. These package-private fields are
 * shared with PlayOrderRunnable, which fills playUrl and downloadTask on a background thread. They
 * are also shared with PreCacheHandler, which updates the lengths from downloader messages on the
 * thread that created it.
 */
package cn.zenrevik.mingxi.media;

import android.os.Handler;

import java.io.File;

import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.UmengStats;

/**
 * Pre-caches the item after the current one in PlayQueue. preCacheNext resets all state, decides whether
 * a download is needed, then fetches on a background thread.
 */
public class PreCacheController {
    Song currentChapter;// 当前下一首
    /**
     * Null after reset, and left null for items already downloaded, which makes PlayOrderRunnable
     * return at once.
     */
    DownloadTask cacheBean;
    long fileLength; // 磁盘文件长度
    long cachedLength; // 磁盘缓存长度
    Handler cacheHandler;
    PlayDownloader downloadTask;
    String localPath;
    String playUrl;

    int chapterId;
    /**
     * Time of the last loaded-length save; zero lets the first progress message save immediately.
     */
    long lastUpdateTime;
    /**
     * 使用默认码率和格式获取防盗链
     */
    boolean needsDefaultRate;
    /**
     * Equals PlayQueue.mIndex + 1 once an item is selected.
     */
    private int nextIndex;

    /**
     * 预缓冲
     */
    public PreCacheController() {
        Logger.debug("PreCacheController", "PlayOrderDownload()");
    }

    /**
     * Reports through UmengStats with the class name prefixed to the message.
     */
    final void logError(String msg, Exception ex) {
        UmengStats.reportException("PreCacheController" + msg, ex);
    }

    /**
     * Returns true only when a next item exists, its cache state was read and the handler was
     * built. preCacheNext starts the runnable only then.
     */
    private boolean prepareCache() {
        boolean isPrepared = false;
        if (selectNextChapter() && checkCacheState()) {
            try {
                Logger.info("PreCacheController", "当前预缓冲: "
                        + currentChapter.name);

                // Handler() binds to the calling thread's Looper and throws without one, so preCacheNext
                // must run on a Looper thread or this returns false.
                cacheHandler = new PreCacheHandler(this);
                isPrepared = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPrepared;
    }

    /**
     * A finished download record (status 2) returns true without loading cacheBean, so the
     * runnable later exits; only when its file is missing is the record cleared and the cache
     * record consulted. Without a finished record the result is whatever loadCacheBean returns,
     * and any exception gives false.
     */
    private boolean checkCacheState() {
        boolean isCacheCompleted = true; // 缓存完成
        try {
            DownloadTask downloadBean = DownloadManager.getInstance()
                    .getTask(chapterId);
            // 状态 2: 已下载完成
            if (downloadBean != null
                    && downloadBean.status == 2) {

                if (downloadBean.fileLength != 0) {
                    // 获取数据库缓存大小
                    needsDefaultRate = false;// 数据库中有缓存记录
                    fileLength = downloadBean.fileLength;
                    Logger.debug("PreCacheController", "取得文件长度  " + fileLength);
                    if (downloadBean.downLength != 0) {
                        // 检查文件缓存是否存在， 有缓存大小是有文件为前提的
                        File cache = new File(CommonUtil
                                .getSongPath(downloadBean));
                        if (!cache.exists()) {
                            DownloadManager.getInstance().setUrl(chapterId, "",
                                    "");
                            DownloadManager.getInstance().setState(chapterId,
                                    0);
                            // Default rate is set before loadCacheBean, which turns it off again
                            // if the cache record carries a signature and a length.
                            needsDefaultRate = true;
                            fileLength = 0;
                            Logger.debug("PreCacheController",
                                    "本地下载文件不存在, 需要预缓冲");
                            return loadCacheBean();
                        }
                        Logger.debug("PreCacheController",
                                "本地下载完成的作品, 不需要预缓冲");
                    }
                }
                return isCacheCompleted;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        isCacheCompleted = loadCacheBean();
        return isCacheCompleted;
    }

    /**
     * Returns true whenever a cache record exists, even one without a signature. Only
     * NumberFormatException is caught here; other exceptions reach checkCacheState and make it
     * return false.
     */
    private boolean loadCacheBean() {
        boolean isLoaded = false;
        try {
            cacheBean = CacheManager.getInstance().getDownloadTask(chapterId);
            Logger.debug("PreCacheController", "mLoadbean " + cacheBean);
            if (cacheBean != null) {
                // 数据库中有缓存标示
                if (cacheBean.sig != null && !cacheBean.sig.equals("")
                        && cacheBean.fileLength != 0) {
                    needsDefaultRate = false;
                    fileLength = cacheBean.fileLength;
                    Logger.debug("PreCacheController", "取得文件长度  " + fileLength);
                    // Example: a signature, fileLength 3145728, downLength 1048576 and the file on
                    // disk set cachedLength to 1048576, so the runnable resumes. If the file is
                    // gone, only fileLength drops to zero while needsDefaultRate stays false.
                    if (cacheBean.downLength != 0) {
                        // 检查文件缓存是否存在， 有缓存大小是有文件为前提的
                        File cacheFile = new File(CommonUtil
                                .getCachePath(chapterId + "",
                                        cacheBean.format));
                        if (!cacheFile.exists()) {
                            fileLength = 0;
                            Logger.debug("PreCacheController", "缓存文件已删除, 重新预缓冲");
                        } else {
                            Logger.debug("PreCacheController", "有缓存, 开始播放");
                            cachedLength = cacheBean.downLength;
                            // currentChapter.rid holds the same value as chapterId, since both are
                            // set together in selectNextChapter.
                            localPath = CommonUtil.getCachePath(
                                    currentChapter.rid + "",
                                    cacheBean.format);
                        }
                    }
                }
                isLoaded = true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isLoaded;
    }

    public synchronized void preCacheNext() {

        Logger.debug("PreCacheController", "play()");
        // An unset preference reads as -1, so pre-caching proceeds before any probe has run.
        if (PreferenceUtil.getInt("sp_support_media_new", -1) == AppConstants.SUPPORT_NONE) {
            // 不支持任何音频格式, 不需要预缓冲下一首
            return;
        }

        // Reset runs first so a previous downloader is stopped and stale lengths do not carry over
        // to the new item.
        reset();

        boolean isPrepared = prepareCache();

        if (isPrepared) {
            // A new thread is started on every successful preparation; no earlier runnable is
            // joined.
            new Thread(new PlayOrderRunnable(this)).start();
        }
    }

    /**
     * 获取下一首预下载章节
     */
    public final boolean selectNextChapter() {
        boolean isSelected = false;

        try {
            currentChapter = null;
            if (PlayQueue.mChapterList == null
                    || PlayQueue.mChapterList.size() == 0) {
                return false;
            }

            // When the current item is the last one, get throws IndexOutOfBoundsException, which
            // is caught and yields false with currentChapter null.
            nextIndex = PlayQueue.mIndex + 1;
            currentChapter = (Song) PlayQueue.mChapterList.get(nextIndex);
            chapterId = currentChapter.rid;

            // Registers a cache task for the next item on every selection, before its cache state
            // is checked.
            CacheManager.getInstance().addTask(PlayQueue.buildCacheBean(currentChapter));

            isSelected = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSelected;
    }

    public final void reset() {
        try {
            if (downloadTask != null) {
                downloadTask.stop();
                downloadTask = null;
            }

            currentChapter = null;
            cacheBean = null;
            chapterId = 0;
            localPath = "";
            playUrl = "";

            fileLength = 0;
            cachedLength = 0;
            // Default rate is the starting assumption; it is cleared only when a record with a
            // known file length exists.
            needsDefaultRate = true;
            // A null handler makes PlayOrderRunnable skip starting a downloader until prepareCache
            // builds a new one.
            cacheHandler = null;
            lastUpdateTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
