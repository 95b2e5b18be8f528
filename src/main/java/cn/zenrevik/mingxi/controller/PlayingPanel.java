/*
 * Drives the now-playing screen for one book. initView binds the buttons, registers a sleep-state
 * broadcast receiver, reads the stored skip-intro time and favorite state, and loads the chapter
 * list into the static PlayQueue. onClick routes taps to the sleep fragments, the skip-intro
 * popup, error reporting, sharing, favoriting and download. The skip-intro seek bar maps
 * 0..PROGRESS_MAX onto the first fifth of the chapter and writes skipIntroPosition, which
 * skip_close then stores. PlayerState and PlayQueue statics are shared with other screens.
 * registerPlayerListener/unregisterPlayerListener and release must follow the view's lifetime.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.fragment.BookListFragment;
import cn.zenrevik.mingxi.fragment.SleepTimeFragment;
import cn.zenrevik.mingxi.fragment.SleepSetsFragment;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.share.ShareHelper;
import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.UmengStats;
import cn.zenrevik.mingxi.wxapi.WeChatShare;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlayingPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private View rootView;
    private FragmentActivity activity;
    /**
     * Package-visible so PlayerEventListener can read it. When it is null, initView binds only the
     * back button and the sleep texts.
     */
    Book bookInfo;
    private int chapterIndex;
    private TextView bookTitleView;
    private TextView chapterNameView;
    private TextView chapterTitleView;
    private ImageButton favoriteButton;
    private ImageButton downloadButton;
    /**
     * Starts from dataStore.isSaved and is flipped only by toggleFavorite, together with the
     * stored entry.
     */
    private boolean isFavorite = false;
    private ImageView coverImage;
    private ContentRepository dataStore = new ContentRepository();
    private TextView sleepFinishText;
    private TextView sleepTimeText;
    /**
     * Resolved by refreshChapterList. It is the download fallback when the session index is out of
     * range, and its duration is the fallback for the skip popup.
     */
    private Song currentChapter;
    private ShareHelper shareHelper = new ShareHelper();

    private TextView skipHeadText;
    private Button skipHeadButton;

    private CheckBox smallVoiceBox;
    private CheckBox poorSoundBox;
    private CheckBox titleErrorBox;
    CheckBox otherErrorBox;
    private EditText otherErrorEdit;

    private TextView errorChapterNameView;

    private TextView skipCurrentText;
    private TextView skipDurationText;
    private SeekBar skipSeekBar;
    private Button skipSetButton;

    /**
     * Written as a side effect of getDisplayName and read by the error form and report. It stays
     * empty until a chapter with a name is resolved.
     */
    private String chapterTitle = "";

    /**
     * Milliseconds, as formatMillis shows. It is loaded from dataStore, changed by dragging the
     * seek bar or by clearing the setting, and stored only when skip_close is tapped.
     */
    public long skipIntroPosition = 0;
    /**
     * Chapter length in milliseconds, set by initSkipSettings. Zero blocks seek-bar updates in
     * onProgressChanged.
     */
    public long totalDuration = 0;

    /**
     * True means no skip-intro time is set. initSkipSettings derives it from skipIntroPosition,
     * and toggleSkipSetting flips it.
     */
    private boolean skipCleared = true;

    /**
     * Insertion order keeps the JSON keys in checkbox order. The map is cleared and rebuilt on
     * each submit.
     */
    private Map errorItems = new LinkedHashMap();
    /**
     * Limits onProgressChanged to real drags, between onStartTrackingTouch and
     * onStopTrackingTouch.
     */
    private boolean seekDragging = false;
    private SleepStateReceiver sleepReceiver;
    private final ErrorTextWatcher errorWatcher = new ErrorTextWatcher(this);

    /**
     * Seek-bar resolution: 200 steps span totalDuration / 5 + 1 milliseconds.
     */
    public static final int PROGRESS_MAX = 200;

    public PlayingPanel(View rootView, FragmentActivity activity, Book book) {
        this.rootView = rootView;
        this.activity = activity;
        this.bookInfo = book;
        // The flag is set before initView so other screens see the playing page as shown.
        // chapterIndex stays 0 here.
        PlayerState.VIEW_PLAYING_SHOWED = true;
        initView();
    }

    /**
     * chapterIndex comes from chapterTotal here, but stays 0 with the other constructor.
     * refreshChapterList uses it only when the session index is out of range, and takes the first
     * chapter when it is out of range too (-1: a record without a saved chapter).
     */
    public PlayingPanel(View rootView, final FragmentActivity activity, ChapterBook book) {
        this.rootView = rootView;
        this.activity = activity;
        this.bookInfo = book;
        this.chapterIndex = book.chapterTotal;
        PlayerState.VIEW_PLAYING_SHOWED = true;
        this.initView();
    }

    /**
     * Strips only .aac, .mp3 and .wma: "ch01.mp3" becomes "ch01", while "ch01.ogg" is kept whole.
     * A null chapter or name returns " " and leaves chapterTitle unchanged.
     */
    private String getDisplayName(Song chapter) {
        if (chapter == null || chapter.name == null) {
            return " ";
        }

        if (!chapter.name.endsWith(".aac") && !chapter.name.endsWith(".mp3") && !chapter.name.endsWith(".wma")) {
            chapterTitle = chapter.name;

        } else {
            int pos = chapter.name.lastIndexOf('.');
            chapterTitle = chapter.name.substring(0, pos);
        }
        return chapterTitle;
    }

    /**
     * Carries the book id as "tid" and the chapter id as "rid", so download receivers can match
     * the task.
     */
    private void sendIdsBroadcast(String action, int tid, int rid) {
        Intent downloadLoading = new Intent(action);
        downloadLoading.putExtra("tid", tid);
        downloadLoading.putExtra("rid", rid);
        activity.sendBroadcast(downloadLoading);
    }

    private void initView() {
        rootView.findViewById(R.id.back_listen).setOnClickListener(this);
        sleepFinishText = (TextView) rootView.findViewById(R.id.sleep_end);
        sleepTimeText = (TextView) rootView.findViewById(R.id.sleep_time);
        // Registered whether or not a book is present, so release must always unregister it.
        IntentFilter sleepFilter = new IntentFilter();
        sleepFilter.addAction("cn.zenrevik.sleep_set");
        activity.registerReceiver(sleepReceiver = new SleepStateReceiver(this), sleepFilter);

        if (bookInfo != null) {

            skipHeadButton = (Button) rootView.findViewById(R.id.skip_head);
            skipHeadButton.setOnClickListener(this);
            // The stored start time is read before the label is bound. Only a positive value
            // switches the label to its highlighted "skip intro" form.
            skipIntroPosition = dataStore.getBookStartTime(bookInfo.tableId);
            skipHeadText = (TextView) rootView.findViewById(R.id.skip_head_text);

            if (skipIntroPosition > 0) {
                updateSkipHeadText();
            }

            // Looked up on the activity rather than rootView, like the other popup controls,
            // because the popups sit in the activity layout.
            activity.findViewById(R.id.skip_close).setOnClickListener(this);

            rootView.findViewById(R.id.error_report).setOnClickListener(this);
            rootView.findViewById(R.id.share).setOnClickListener(this);
            rootView.findViewById(R.id.recently_listen).setOnClickListener(this);
            rootView.findViewById(R.id.sleep_finish).setOnClickListener(this);
            rootView.findViewById(R.id.sleep_set).setOnClickListener(this);

            favoriteButton = (ImageButton) rootView.findViewById(R.id.favorite);
            favoriteButton.setOnClickListener(this);
            downloadButton = (ImageButton) rootView.findViewById(R.id.downLoad);
            downloadButton.setOnClickListener(this);

            bookTitleView = (TextView) rootView.findViewById(R.id.playing_title);
            chapterNameView = (TextView) rootView.findViewById(R.id.chapter_title);
            chapterTitleView = (TextView) rootView.findViewById(R.id.playing_chapter_name);
            coverImage = (ImageView) rootView.findViewById(R.id.playing_image);

            bookTitleView.setText(bookInfo.title);
            if (dataStore.isSaved(bookInfo)) {
                isFavorite = true;
                favoriteButton.setBackgroundResource(R.drawable.play_facrite_icon_p);

            }

            // Type 3 books hide favoriting, download and error reporting. refreshChapterList also
            // keeps download disabled for them.
            if (bookInfo.type == 3) {
                favoriteButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.collect_text).setVisibility(View.GONE);
                downloadButton.setVisibility(View.GONE);
                rootView.findViewById(R.id.download_text).setVisibility(View.GONE);

                rootView.findViewById(R.id.error_report).setVisibility(View.GONE);

            }

            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(bookInfo.imageUrl, coverImage, App.getImageOptions());

            // Must run after the views above are bound, since it writes the chapter name, title
            // and download button.
            refreshChapterList();
        } else {
            // With no book, the chapter and action views stay unbound, so only back and sleep text
            // updates are usable.
            CommonUtil.showToast("暂时无法读取此书信息，请重新选择！");
        }
    }

    /**
     * Timer mode wins over episode-count mode. For example, SLEEP_SETS_MODE 5 with
     * SLEEP_SETS_COUNT 2 shows "3集后退出" only when SLEEP_TIME_COUNT is 0. With neither mode set,
     * both buttons return to their default text and icons.
     */
    final void refreshSleepButtons() {
        if (PlayerState.SLEEP_TIME_COUNT > 0) {
            sleepTimeText.setText(PlayerState.SLEEP_TIME_COUNT + "分钟后退出");
            sleepTimeText.setTextColor(Color.parseColor("#ffcc00"));
            rootView.findViewById(R.id.sleep_set).setBackgroundResource(R.drawable.clock_icon_p);
            sleepFinishText.setText("定集退出");
            sleepFinishText.setTextColor(Color.parseColor("#ffffff"));
            rootView.findViewById(R.id.sleep_finish).setBackgroundResource(R.drawable.count_icon);
            return;
        }

        if (PlayerState.SLEEP_SETS_MODE > 0) {
            sleepFinishText.setText((PlayerState.SLEEP_SETS_MODE - PlayerState.SLEEP_SETS_COUNT) + "集后退出");
            sleepFinishText.setTextColor(Color.parseColor("#ffcc00"));
            rootView.findViewById(R.id.sleep_finish).setBackgroundResource(R.drawable.count_icon_p);
            sleepTimeText.setText("定时退出");
            sleepTimeText.setTextColor(Color.parseColor("#ffffff"));
            rootView.findViewById(R.id.sleep_set).setBackgroundResource(R.drawable.clock_icon);
            return;
        }

        sleepFinishText.setText("定集退出");
        sleepFinishText.setTextColor(Color.parseColor("#ffffff"));
        rootView.findViewById(R.id.sleep_set).setBackgroundResource(R.drawable.clock_icon);
        rootView.findViewById(R.id.sleep_finish).setBackgroundResource(R.drawable.count_icon);

        sleepTimeText.setText("定时退出");
        sleepTimeText.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Resets the form every time it opens: all boxes are unchecked and the text is cleared.
     */
    private void initErrorReportViews() {
        errorChapterNameView = (TextView) activity.findViewById(R.id.error_chapter_name);
        errorChapterNameView.setText(chapterTitle);
        activity.findViewById(R.id.error_cancel).setOnClickListener(this);
        activity.findViewById(R.id.error_submit).setOnClickListener(this);

        smallVoiceBox = (CheckBox) activity.findViewById(R.id.small_voice_checkbox);
        poorSoundBox = (CheckBox) activity.findViewById(R.id.poor_sound_checkbox);
        titleErrorBox = (CheckBox) activity.findViewById(R.id.title_error_checkbox);
        otherErrorBox = (CheckBox) activity.findViewById(R.id.other_error_checkbox);

        otherErrorEdit = (EditText) activity.findViewById(R.id.other_error_edit);
        otherErrorEdit.setText("");
        smallVoiceBox.setChecked(false);
        poorSoundBox.setChecked(false);
        titleErrorBox.setChecked(false);
        otherErrorBox.setChecked(false);

        // Removing before adding keeps a single watcher attached however many times the form is
        // opened.
        otherErrorEdit.removeTextChangedListener(errorWatcher);
        otherErrorEdit.addTextChangedListener(errorWatcher);
    }

    /**
     * Shows the skip-intro popup only when a length is known. The player's duration comes first,
     * and the chapter's duration is multiplied by 1000 as a fallback. If both are 0 or negative,
     * the user gets a toast and no popup.
     */
    private void initSkipSettings() {
        totalDuration = ProgressController.getDuration();
        if (totalDuration <= 0 && currentChapter != null) {
            totalDuration = currentChapter.duration * 1000;
        }

        if (totalDuration > 0) {
            activity.findViewById(R.id.skip_header_popup).setVisibility(View.VISIBLE);
            skipSetButton = (Button) activity.findViewById(R.id.jump_btn);
            skipSetButton.setOnClickListener(this);
            skipCurrentText = (TextView) activity.findViewById(R.id.skipCurrentText);
            skipDurationText = (TextView) activity.findViewById(R.id.skipDurationText);
            skipSeekBar = (SeekBar) activity.findViewById(R.id.jump_seekbar);
            skipSeekBar.setOnSeekBarChangeListener(this);
            skipSeekBar.setMax(PROGRESS_MAX);

            if (skipIntroPosition > 0) {
                skipSetButton.setBackgroundResource(R.drawable.closebutton_bg1);
                skipCleared = false;
                // the seek bar spans the first fifth of the chapter
                int p = (int) ((PROGRESS_MAX * skipIntroPosition) / (totalDuration / 5 + 1));
                skipSeekBar.setProgress(p);
                activity.findViewById(R.id.start_progress_layout).setVisibility(View.VISIBLE);
                skipDurationText.setText(CommonUtil.formatMillis(totalDuration / 5 + 1));
                skipCurrentText.setText(CommonUtil.formatMillis(skipIntroPosition));
            } else {
                activity.findViewById(R.id.start_progress_layout).setVisibility(View.GONE);
                skipSetButton.setBackgroundResource(R.drawable.on_bg);
                skipCleared = true;
            }
        } else {
            CommonUtil.showToast("请先播放此歌曲，才能进行设置");
        }
    }

    /**
     * Highlights the skip button and shows the stored time, for example "跳过片头00:30" for 30000 ms.
     */
    private void updateSkipHeadText() {
        skipHeadButton.setBackgroundResource(R.drawable.clock_icon_on);
        skipHeadText.setTextColor(Color.parseColor("#ffcc00"));
        skipHeadText.setText("跳过片头" + CommonUtil.formatMillis(skipIntroPosition));
    }

    /**
     * Needs the popup views that initSkipSettings binds. Clearing removes the stored start at once
     * and zeroes skipIntroPosition. Enabling only resets the bar to 0, so nothing is stored until
     * the bar is dragged and skip_close is tapped.
     */
    private void toggleSkipSetting() {
        skipCleared = !skipCleared;
        if (skipCleared) {
            skipSetButton.setBackgroundResource(R.drawable.on_bg);
            dataStore.removeBookStartTime(bookInfo.tableId);
            activity.findViewById(R.id.start_progress_layout).setVisibility(View.GONE);
            skipIntroPosition = 0;
        } else {
            skipSetButton.setBackgroundResource(R.drawable.closebutton_bg1);
            activity.findViewById(R.id.start_progress_layout).setVisibility(View.VISIBLE);
            skipDurationText.setText(CommonUtil.formatMillis(totalDuration / 5 + 1));
            skipCurrentText.setText("00:00");
            skipSeekBar.setProgress(0);
        }
    }

    /**
     * The local flag and icon flip together with the stored album entry: removal goes through
     * unsaveBook(tableId), adding through saveBook(book).
     */
    private void toggleFavorite() {
        if (isFavorite) {
            favoriteButton.setBackgroundResource(R.drawable.play_facrite_icon);
            dataStore.unsaveBook(bookInfo.tableId);
            CommonUtil.showToast("已取消收藏");
            isFavorite = false;
        } else {
            favoriteButton.setBackgroundResource(R.drawable.play_facrite_icon_p);
            dataStore.saveBook(bookInfo);
            CommonUtil.showToast("收藏成功");

            isFavorite = true;
        }
    }

    /**
     * Rebinds the three share targets each time. Each target hides chat_listview before sharing.
     */
    private void showSharePanel() {
        activity.findViewById(R.id.wechat_item).setOnClickListener(this);
        activity.findViewById(R.id.timeline).setOnClickListener(this);
        activity.findViewById(R.id.other_layout).setOnClickListener(this);

        activity.findViewById(R.id.chat_listview).setVisibility(View.VISIBLE);
    }

    /**
     * Without a network, the form stays open and nothing is sent. Otherwise, each checked box adds
     * "T", and "other" carries the typed text when there is any. Checking small voice plus other
     * with "noise" gives {voice_small:T, other:noise}, and checking nothing gives {no_choose:T}.
     */
    private void collectErrorReport() {
        if (!NetworkUtil.isNetworkAvailable()) {
            CommonUtil.showToast("请检查是否有可用网络！");
        } else {
            errorItems.clear();

            if (smallVoiceBox.isChecked()) {
                errorItems.put("voice_small", "T");
            }
            if (poorSoundBox.isChecked()) {
                errorItems.put("sound_poor", "T");
            }
            if (titleErrorBox.isChecked()) {
                errorItems.put("title_error", "T");
            }
            if (otherErrorBox.isChecked()) {
                if ((otherErrorEdit != null) && (otherErrorEdit.length() > 0)) {
                    errorItems.put("other", otherErrorEdit.getText().toString());

                } else {
                    errorItems.put("other", "T");
                }
            }
            if (!smallVoiceBox.isChecked() && !poorSoundBox.isChecked() && !titleErrorBox.isChecked() && !otherErrorBox.isChecked()) {
                errorItems.put("no_choose", "T");
            }

            activity.findViewById(R.id.error_layout).setVisibility(View.GONE);
            sendErrorReport();
        }
    }

    /**
     * Nests the flags under "errorlist" inside the chapter info, then wraps that under the event
     * name key. A JSON exception is printed and the report is dropped.
     */
    private void sendErrorReport() {
        CommonUtil.showToast("发送中~");
        try {
            JSONObject list = new JSONObject();
            for (Object key : errorItems.keySet()) {
                list.put((String) key, (String) errorItems.get(key));
            }

            JSONObject info = new JSONObject();
            info.put("bookName", PlayQueue.mBookTitle);
            info.put("bookId", PlayQueue.mBookId);
            info.put("chapterName", chapterTitle);
            info.put("rid", PlayQueue.mRid);
            info.put("index", PlayQueue.mIndex);
            info.put("errorlist", list);

            JSONObject obj = new JSONObject();
            obj.put("纠错信息", info);
            Tracker.send("纠错信息", obj.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void downloadChapter() {
        if (!NetworkUtil.isNetworkAvailable()) {
            CommonUtil.showToast(activity.getResources().getString(R.string.no_network));
        } else {
            showMobileNetworkTip();
            // The session's current chapter is preferred when the index is in range. Otherwise
            // currentChapter is used, the same fallback refreshChapterList resolved.
            if (PlayQueue.mChapterList != null && PlayQueue.mIndex >= 0 && PlayQueue.mIndex < PlayQueue.mChapterList.size()) {
                dataStore.createDownloadTasks(null, (Song) PlayQueue.mChapterList.get(PlayQueue.mIndex), bookInfo, new ResultCallback(this));
                sendIdsBroadcast("kw.mingxi.download.start", ((Song) PlayQueue.mChapterList.get(PlayQueue.mIndex)).bookId, ((Song) PlayQueue.mChapterList.get(PlayQueue.mIndex)).rid);
            } else if (currentChapter != null) {
                dataStore.createDownloadTasks(null, currentChapter, bookInfo, new ResultCallback(this));
                sendIdsBroadcast("kw.mingxi.download.start", currentChapter.bookId, currentChapter.rid);
            }

            // Marks the button as downloading and disables it. The next refreshChapterList
            // re-enables it unless loadStatus is 1 or 2.
            if (PlayQueue.mChapterList != null  || currentChapter != null) {
                activity.findViewById(R.id.updating_progress).setVisibility(View.VISIBLE);
                PlayerState.IS_CLICK_BOOKDETAIL_DOWNLOAD = false;

                downloadButton.setBackgroundResource(R.drawable.play_downall_icon_p);
                downloadButton.setClickable(false);
                CommonUtil.showToast(activity.getResources().getString(R.string.download_started));
            }
        }
    }

    /**
     * Shows the mobile-data toast once, then sets PLAY_MOBILE_TIP so later downloads skip it while
     * the flag stays true.
     */
    private void showMobileNetworkTip() {
        if (!PlayerState.PLAY_MOBILE_TIP) {
            if (NetworkUtil.isMobileNetwork(activity)) {
                CommonUtil.showToast(activity.getResources().getString(R.string.mobile_network));
                PlayerState.PLAY_MOBILE_TIP = true;
            }
        }
    }


    /**
     * A non-empty list replaces the session's chapter list. An in-range session index picks the
     * current chapter, and otherwise chapterIndex does, or the first chapter when it is out of
     * range too. A null or empty list leaves the views unchanged and only shows a toast. Download
     * is disabled for loadStatus 1 or 2, or for type 3 books.
     */
    public final void refreshChapterList() {
        // Player events also call this method, so the sleep labels are refreshed on every chapter
        // reload.
        refreshSleepButtons();
        List chapters = dataStore.loadAlbum(bookInfo);
        if (chapters != null && chapters.size() > 0) {
            PlayQueue.mChapterList = chapters;
            if (PlayQueue.mIndex >= 0 && PlayQueue.mIndex < chapters.size()) {
                currentChapter = (Song) chapters.get(PlayQueue.mIndex);
                // An in-range session chapter shows the queue's artist. The fallback branch shows
                // the book subtitle instead, when one exists.
                chapterNameView.setText(PlayQueue.getCurrentChapterArtist());
                chapterTitleView.setText(this.getDisplayName(currentChapter));
            } else {
                if (bookInfo.subtitle != null) {
                    chapterNameView.setText(bookInfo.subtitle);
                }
                currentChapter = (Song) chapters.get(chapterIndex >= 0 && chapterIndex < chapters.size() ? chapterIndex : 0);
                chapterTitleView.setText(this.getDisplayName(currentChapter));
            }

            if (currentChapter.loadStatus == 1 ||
                    currentChapter.loadStatus == 2 || bookInfo.type == 3){
                downloadButton.setBackgroundResource(R.drawable.play_downall_icon_p);
                downloadButton.setClickable(false);
            } else {
                downloadButton.setBackgroundResource(R.drawable.play_downall_icon);
                downloadButton.setClickable(true);
            }
        } else {
            CommonUtil.showToast("无法读取此书文件，请检查sd卡！");
        }
    }


    /**
     * Adding the replace to the back stack is what lets popBackStack undo it.
     */
    public final void showFragment(int resId, Fragment fragment) {
        android.support.v4.app.FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
        trans.replace(resId, fragment);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Pops the top entry inclusively by its id, which removes exactly one transaction. An empty
     * stack does nothing.
     */
    public final void popBackStack() {
        android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            int id =  fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getId();
            fragmentManager.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public final void registerPlayerListener() {
        // Replaces whatever listener the controller held. unregisterPlayerListener clears it, so
        // calls should be paired with the page's visibility.
        PlayController.getInstance(activity).setEventListener(new PlayerEventListener(this));
    }

    public final void unregisterPlayerListener() {
        PlayController.getInstance(activity).clearEventListener();
    }

    /** Undoes initView's receiver and the error box's watcher when the page's view goes. */
    public final void release() {
        // Balances the registerReceiver call in initView. The watcher exists only after the error
        // form was opened once.
        activity.unregisterReceiver(sleepReceiver);
        if (otherErrorEdit != null) {
            otherErrorEdit.removeTextChangedListener(errorWatcher);
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.sleep_finish:
                this.showFragment(R.id.playing_fragment, new SleepSetsFragment());
                UmengStats.reportEventWithLabel("PlayingToSleepSetEvent", "集数设定");
                break;
            case R.id.sleep_set:
                this.showFragment(R.id.playing_fragment, new SleepTimeFragment());
                UmengStats.reportEventWithLabel("PlayingToSleepSetEvent", "时间设定");
                break;
            case R.id.skip_head:
                initSkipSettings();
                UmengStats.reportEventWithLabel("StartTimeSettingEvent", "打开设置窗口");
                break;
            case R.id.error_report:
                initErrorReportViews();
                activity.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);

                break;
            case R.id.back_listen:
                // The flag is cleared before popping so other screens no longer treat the playing
                // page as shown.
                PlayerState.VIEW_PLAYING_SHOWED = false;
                popBackStack();
                break;
            case R.id.recently_listen:
                // Pops this page first, then opens the recent-listening list in content_panel.
                // Type 3 books use BookListFragment, and the others use BookFragment.
                popBackStack();
                PlayerState.VIEW_LIST_SHOWED = true;
                PlayerState.VIEW_PLAYING_SHOWED = false;
                if (bookInfo.type == 3) {
                    BookListFragment bookListFragment = new BookListFragment(this.bookInfo, true);
                    bookListFragment.title = "最近收听";
                    showFragment(R.id.content_panel, bookListFragment);
                } else {
                    BookFragment bookFragment = new BookFragment(this.bookInfo);
                    bookFragment.title = "最近收听";
                    showFragment(R.id.content_panel, bookFragment);
                }
                break;
            case R.id.share:
                showSharePanel();
                break;
            case R.id.favorite:
                toggleFavorite();
                break;
            case R.id.downLoad:
                downloadChapter();
                break;
            case R.id.skip_close:
                // A positive position is stored and shown on the label. Zero clears the stored
                // value and restores the plain label. The popup is hidden either way.
                if (skipIntroPosition > 0) {
                    dataStore.setBookStartTime(bookInfo.tableId, skipIntroPosition);
                    updateSkipHeadText();
                    UmengStats.reportEventWithLabel("StartTimeSettingEvent", "成功设置跳过广告片长");
                } else {
                    dataStore.removeBookStartTime(bookInfo.tableId);
                    skipHeadButton.setBackgroundResource(R.drawable.clock_icon_off);
                    skipHeadText.setTextColor(Color.parseColor("#ffffff"));
                    skipHeadText.setText("跳过片头");
                }
                activity.findViewById(R.id.skip_header_popup).setVisibility(View.GONE);
                break;
            case R.id.wechat_item:
                activity.findViewById(R.id.chat_listview).setVisibility(View.GONE);
                WeChatShare.share(false, bookInfo.imageUrl);
                break;
            case R.id.jump_btn:
                toggleSkipSetting();
                break;
            case R.id.timeline:
                activity.findViewById(R.id.chat_listview).setVisibility(View.GONE);
                WeChatShare.share(true, bookInfo.imageUrl);
                break;
            case R.id.other_layout:
                activity.findViewById(R.id.chat_listview).setVisibility(View.GONE);
                shareHelper.share(bookInfo.imageUrl);
                break;
            case R.id.error_submit:
                collectErrorReport();
                break;
            case R.id.error_cancel:
                activity.findViewById(R.id.error_layout).setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if ((totalDuration > 0) && fromUser) {
            if (seekDragging) {
                // Inverse of the mapping in initSkipSettings. With totalDuration 600000 and
                // progress 100, the result is 100*120001/200 = 60000 ms. The multiply is done in
                // long arithmetic because totalDuration is long.
                long newPosition = (progress * (totalDuration / 5 + 1)) / PROGRESS_MAX;
                skipCurrentText.setText(CommonUtil.formatMillis(newPosition));
                skipIntroPosition = newPosition;
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        seekDragging = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        seekDragging = false;
    }
}
