/*
 * Runs a book detail screen with a header, three tabs (intro, episode list, and a download picker
 * by number or series) and a grid of ten-episode ranges for batch download. The constructor stores
 * the fragment and book, fills playSource from them, then initViews binds every button and the
 * four adapters and fills the header. Episode data lives in the shared episodes list, which stays
 * null until an async load through contentRepository fills it, so every row builder and most
 * actions check it first. Downloads all pass through downloadEpisodes, which creates tasks,
 * broadcasts the chosen book and rid, and clears the PlayerState flag set when the user opens the
 * download page.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.BaseFragment;
import cn.zenrevik.mingxi.fragment.DownloadFragment;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.UmengStats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @desc 书回详情页
 */
public class BookDetailPage extends BaseListAdapter implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Book shown on this page; its tableId keys favorites, recent plays and stats, and is compared
     * with PlayQueue.mBookId to detect that this book is playing.
     */
    Book book;
    /**
     * Set to 1 on the intro tab, 2 on the episode list, 3 on the number/series picker and 4 on the
     * range grid.
     */
    int tabMode = 1;
    /**
     * Episodes per range cell: cell p covers one-based episodes p*10+1 to (p+1)*10, so cell 1 is
     * 11-20.
     */
    private final int pageSize = 10;
    /**
     * When true, the cell right after the last full page is treated as a partial range that ends
     * at count.
     */
    boolean hasMore;
    /**
     * Raw list of Song, indexed from zero, while range bounds are one-based; null until loaded.
     */
    List episodes;
    ListView episodeListView;
    private ListView numberListView;
    private GridView seriesGridView;
    private GridView rangeGridView;
    /**
     * Each adapter gets a number and is bound to one view in initViews: 2 to the episode list, 3
     * to both the number list and the series grid, 4 to the range grid.
     */
    ChapterAdapter episodeAdapter = new ChapterAdapter(this, 2);

    ChapterAdapter numberAdapter = new ChapterAdapter(this, 3);

    private ImageView coverImage;
    private TextView rangeText;
    private TextView introText;
    /**
     * One-based inclusive range chosen in showRangeDownloadDialog and read when the dialog's OK
     * button is pressed.
     */
    private int rangeStart;
    private int rangeEnd;
    /**
     * Stats origin passed with every playChapter call; filled from the fragment titles and
     * book.tableId in the constructor.
     */
    private PlaySource playSource = new PlaySource();
    /**
     * Time of the last accepted episode click; starts at 0, so the first click always passes the
     * two-second check.
     */
    private long lastClickTime;
    private Button rangeDownloadButton;
    private Button favoriteButton;
    private Button downloadAllButton;
    /**
     * Mirrors contentRepository.isSaved(book) after fillBookInfo and flips on each favorite click.
     */
    private boolean favorited = false;
    /**
     * True only when book.type is 1; it makes fillItemView fill the subtitle too.
     */
    boolean isSeries = false;
    ChapterAdapter seriesAdapter = new ChapterAdapter(this, 3);
    ChapterAdapter rangeAdapter = new ChapterAdapter(this, 4);
    /**
     * Row index to draw in the highlight color; -1 means none, and fillItemView resets it after
     * one use.
     */
    private int highlightIndex = -1;
    /**
     * Order matters: fragment must be stored before playSource reads its titles, and book before
     * initViews checks it; book must be non-null here because its tableId is read.
     */
    public BookDetailPage(View view, FragmentActivity activity, Book book, BaseFragment fragment) {
        super();
        this.initWithoutLoad(view, activity);
        this.fragment = fragment;
        this.book = book;
        playSource.categorySrc = fragment.subtitle;
        playSource.playSrc = fragment.title;
        playSource.statType = book.tableId;
        initViews();
    }

    /**
     * Receives LIST_NEW after a play or download-all request and is passed to notifyListStatus
     * when data is already loaded.
     */
    Handler handler = new PlayerHandler(this);


    /**
     * View-holder pattern: the row is inflated once, its views are cached in the tag, and recycled
     * rows only rebind data.
     */
    View buildItemView(int position, View convertView) {
        ChapterViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_episode, null);
            viewHolder = new ChapterViewHolder(this);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.episode_title);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.book_stat);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        fillItemView(viewHolder, position);
        return convertView;
    }

    /**
     * The gridView argument is replaced by the lookup in rootView, so the caller must keep the
     * returned view.
     */
    private GridView bindGridView(GridView gridView, int resId,
                                  ChapterAdapter adapter) {
        gridView = (GridView) this.rootView.findViewById(resId);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return gridView;
    }

    /**
     * As with bindGridView, the passed listView is overwritten and the caller stores the returned
     * one.
     */
    private ListView bindListView(ListView listView, int resId,
                                  ChapterAdapter adapter) {
        listView = (ListView) this.rootView.findViewById(resId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    /**
     * Labels the button "start-end", or one number when start equals end, and enables it only if
     * every episode in the one-based range has status CHAPTER_LOAD or CHAPTER_FINISH. Example: 11
     * and 20 check indices 10 to 19 and need all ten loaded.
     */
    private void updateRangeButton(Button button, int startIndex, int endIndex) {
        if (startIndex != endIndex) {
            button.setText(startIndex + "-" + endIndex);
        } else {
            button.setText("" + endIndex);
        }
        int count = 0;
        // Shifts the one-based start to a zero-based index, while the inclusive one-based end
        // serves as the exclusive bound; endIndex must not exceed episodes.size().
        for (int i = startIndex - 1; i < endIndex; i++) {
            if (getEpisode(i).loadStatus == AppConstants.CHAPTER_LOAD || getEpisode(i).loadStatus == AppConstants.CHAPTER_FINISH) {
                count++;
            }
        }
        // The range is usable only when the loaded count equals its length, endIndex - startIndex
        // + 1.
        if (count == endIndex - startIndex + 1) {
            button.setBackgroundResource(R.drawable.rectblue_selector);
            button.setClickable(true);
        } else {
            button.setBackgroundResource(R.drawable.notdownloadflag);
            button.setClickable(false);
        }
    }

    /**
     * Does nothing on an empty or null list, so rows keep whatever they showed before.
     */
    private void fillItemView(ChapterViewHolder viewHolder, int position) {
        if (episodes == null || episodes.size() == 0) {
            return;
        }
        Song episode = getEpisode(position);
        viewHolder.title.setText(episode.name);
        if (isSeries) {
            viewHolder.subtitle.setText(episode.artist);
        }
        // Resets the default color first because a recycled row may still carry the playing, error
        // or highlight color of another episode.
        viewHolder.title.setTextColor(Color.parseColor("#333333"));
        // Only holders built by buildItemView and buildSeriesView set an icon; for other holders
        // the color rules below are skipped.
        if (viewHolder.icon != null) {
            // Later rules override earlier ones: playing gives blue, hasError then gives orange,
            // and a highlight turns it blue again; a playing episode with an error shows orange
            // unless highlighted.
            if (episode.playing) {
                viewHolder.title.setTextColor(Color.parseColor("#00387f"));
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            if(episode.hasError){
                viewHolder.title.setTextColor(Color.parseColor("#ff9900"));
            }
            if(highlightIndex == position){
                viewHolder.title.setTextColor(Color.parseColor("#00387f"));
                // Cleared after the first bind, so the highlight applies to one render only.
                highlightIndex = -1;
            }
        }
    }

    /**
     * Same holder flow as buildItemView with the series layout, which also caches the subtitle
     * that fillItemView fills when isSeries is true.
     */
    View buildSeriesView(int position, View convertView) {
        ChapterViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_episode_series,
                    null);
            viewHolder = new ChapterViewHolder(this);
            viewHolder.title = (TextView) convertView
                    .findViewById(R.id.series_title);
            viewHolder.icon = (ImageView) convertView
                    .findViewById(R.id.series_stat);
            viewHolder.subtitle = (TextView) convertView
                    .findViewById(R.id.book_subtitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        fillItemView(viewHolder, position);
        return convertView;

    }

    /**
     * Number buttons are zero-padded below ten: position 0 shows "01", 8 shows "09", 9 shows "10".
     */
    final View buildNumberView(int position, View convertView) {
        ChapterViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_episode_number,
                    null);
            viewHolder = new ChapterViewHolder(this);
            viewHolder.button = (Button) convertView
                    .findViewById(R.id.episode_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }

        // Returns after the holder is tagged so an empty list still yields a reusable row.
        if (episodes == null || episodes.size() == 0) {
            return convertView;
        }

        Song episode = getEpisode(position);
        if (viewHolder.button != null) {
            if (position < 9) {
                viewHolder.button.setText("0" + (position + 1));
            } else {
                viewHolder.button.setText("" + (position + 1));
            }
            // Only loaded or finished episodes get the blue, clickable style.
            if (episode.loadStatus == AppConstants.CHAPTER_LOAD || episode.loadStatus == AppConstants.CHAPTER_FINISH) {
                viewHolder.button.setBackgroundResource(R.drawable.rectblue_selector);
                viewHolder.button.setClickable(true);
            } else {
                viewHolder.button.setBackgroundResource(R.drawable.notdownloadflag);
                viewHolder.button.setClickable(false);
            }
        }
        return convertView;
    }

    /**
     * Skips the launch when something is playing and its rid matches this episode, so tapping the
     * current episode does not restart it.
     */
    private void playEpisode(int index) {
        Song episode = (Song) episodes.get(index);
        if (!PlayQueue.mPlaying || PlayQueue.mRid != episode.rid) {
            checkMobileTip();
            PlayLauncher.playChapter(book, index, activity, playSource);
            // Tells the handler the list changed after the launch request is made.
            handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NEW));
        }
    }

    /**
     * The whole row container shows the blue clickable style when the episode is loaded or
     * finished, and white and unclickable otherwise.
     */
    final View buildBookItemView(int position, View convertView) {
        ChapterViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.book_item, null);
            viewHolder = new ChapterViewHolder(this);
            viewHolder.container = (RelativeLayout) convertView
                    .findViewById(R.id.episode_container);
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subtitle = (TextView) convertView
                    .findViewById(R.id.subtitle);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        if (episodes == null || episodes.size() == 0) {
            return convertView;
        }
        Song episode = getEpisode(position);
        viewHolder.title.setText(episode.name);
        viewHolder.subtitle.setText(episode.artist);
        if (viewHolder.container != null) {
            if (episode.loadStatus == AppConstants.CHAPTER_LOAD || episode.loadStatus == AppConstants.CHAPTER_FINISH) {
                viewHolder.container.setBackgroundResource(R.drawable.rectblue_selector);
                viewHolder.container.setClickable(true);
            } else {
                viewHolder.container.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.container.setClickable(false);
            }
        }
        return convertView;
    }

    /**
     * Shows a no-network toast when offline; otherwise sends one episode with the single-start
     * action, the bookId of the first episode and the rid of the chosen one. episodes must hold at
     * least index + 1 items.
     */
    private void downloadEpisode(int index) {
        if (!NetworkUtil.isNetworkConnected()) {
            CommonUtil.showToast(activity.getResources().getString(R.string.no_network));
        } else {
            checkMobileTip();
            downloadEpisodes(null,
                    (Song) episodes
                            .get(index),
                    "kw.mingxi.download.start",
                    ((Song) episodes.get(0)).bookId, ((Song) episodes.get(index)).rid);
            trackEvent("DownloadSrc", "download");
        }

    }

    /**
     * Full pages come first: with 25 episodes, 25 / 10 is 2, so positions 0 and 1 get 1-10 and
     * 11-20, and position 2 gets 21 to count only if hasMore is true.
     */
    final View buildRangeView(int position, View convertView) {
        ChapterViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_episode_number,
                    null);
            viewHolder = new ChapterViewHolder(this);
            viewHolder.button = (Button) convertView
                    .findViewById(R.id.episode_button);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        if (episodes == null || episodes.size() == 0) {
            return convertView;
        }
        if (viewHolder.button != null) {
            if (position >= 0 && position < episodes.size() / pageSize) {
                updateRangeButton(viewHolder.button, position * pageSize + 1,
                        (position + 1) * pageSize);
            }
            // Checked independently of the previous test; it applies only to positions at or past
            // the last full page.
            if (position >= episodes.size() / pageSize && hasMore) {
                updateRangeButton(viewHolder.button, position * pageSize + 1,
                        this.count);
            }
        }
        return convertView;
    }

    /**
     * Offline shows a toast; otherwise it shows the confirm dialog and stores the one-based range
     * for dialog_ok. Example with hasMore: position 2 and count 21 give 21 alone, count 25 gives
     * 21-25; a full page at position 1 gives 11-20.
     */
    private void showRangeDownloadDialog(int position) {
        if (!NetworkUtil.isNetworkConnected()) {
            CommonUtil.showToast(activity.getResources().getString(R.string.no_network));
        } else {
            checkMobileTip();
            activity.findViewById(R.id.download_confirm_dialog).setVisibility(
                    View.VISIBLE);
            rangeText = (TextView) activity
                    .findViewById(R.id.dialog_download_message);
            if (position >= episodes.size() / pageSize && hasMore) {
                // A partial page with one episode is stored as start and end both equal to count.
                if (position * pageSize + 1 == count) {
                    rangeText.setText("您确定要下载" + count + "集吗？");
                    rangeStart = count;
                    rangeEnd = count;
                } else {
                    rangeText.setText("您确定要下载" + (position * pageSize + 1) + "-"
                            + count + "集吗？");
                    rangeStart = position * pageSize + 1;
                    rangeEnd = count;
                }
            } else if (episodes == null || episodes.size() == 0) {
                return;
            } else {
                rangeText.setText("您确定要下载" + (position * pageSize + 1) + "-"
                        + (position + 1) * pageSize + "集吗？");
                rangeStart = position * pageSize + 1;
                rangeEnd = (position + 1) * pageSize;
            }
        }
    }

    /**
     * Fills the header from book, and must run after favoriteButton and coverImage are bound.
     */
    private void fillBookInfo() {
        // Favorited is only ever set to true here; an unsaved book keeps the false default.
        if (contentRepository.isSaved(book)) {
            favorited = true;
            favoriteButton.setBackgroundResource(R.drawable.main_book_favor_press);
        }
        if (book.title != null) {
            ((TextView) rootView.findViewById(R.id.book_title)).setText(book.title);
        }
        // Loads the cover into coverImage with the app-wide image options.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(book.imageUrl,
                coverImage, App.getImageOptions());
        // Type 1 books are counted as works and other types as episodes.
        if (book.type == 1) {
            ((TextView) rootView.findViewById(R.id.book_count)).setText("共"
                    + book.count + "个作品");
        } else {
            ((TextView) rootView.findViewById(R.id.book_count)).setText("共"
                    + book.count + "回");
        }

        if (book.popularity > 0) {
            ((TextView) rootView.findViewById(R.id.book_popularity))
                    .setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.book_popularity))
                    .setText(book.popularity + "人在听");
        }
        // Type 1 hides the subtitle line; type 2 shows book.subtitle, and other types leave the
        // line as the layout defines it.
        if (book.type == 1) {
            isSeries = true;
            ((TextView) rootView.findViewById(R.id.book_wise))
                    .setVisibility(View.GONE);

        } else if (book.type == 2) {
            // When this book is the one in the play queue and has no subtitle, the current
            // chapter's artist is used and kept on the book.
            if (book.tableId == PlayQueue.mBookId && book.subtitle == null) {
                book.subtitle = PlayQueue.getCurrentChapterArtist();
            }
            ((TextView) rootView.findViewById(R.id.book_wise))
                    .setText(book.subtitle);
        }
        introText = (TextView) rootView.findViewById(R.id.intro);
        if (book.summary == null || book.summary.equals("")) {
            introText.setText(activity.getResources().getString(R.string.message_null_intro));
        } else {
            // Writes the converted text back into book.summary, so line breaks appear as newlines
            // from then on.
            book.summary = book.summary.replaceAll("<br>", "\n");
            introText.setText(book.summary);
        }
    }

    /**
     * Starts an async album load; ChapterListCallback receives the result.
     */
    final void loadBookData() {
        contentRepository.loadAlbumAsync(book, new ChapterListCallback(this));
    }

    /**
     * Bound to the play button: plays at once when episodes are loaded, otherwise loads first with
     * PanelRefreshCallback.
     */
    private void startDownloadFlow() {
        if (episodes != null) {
            playCurrentBook();
        } else {
            contentRepository.loadAlbumAsync(book, new PanelRefreshCallback(this));
        }
    }

    /**
     * Closes the list overlay first if it is showing. It resumes at the cached chapterTotal of the
     * entry whose tableId matches, otherwise at index 0, then shows PlayingFragment.
     */
    final void playCurrentBook() {
        if (PlayerState.VIEW_LIST_SHOWED) {
            PlayerState.VIEW_LIST_SHOWED = false;
            popBackStack();
        }
        List<ChapterBook> chapters = contentRepository.getRecentPlays();
        if (chapters != null) {
            ChapterBook chapter = null;
            Iterator<ChapterBook> it = chapters.iterator();
            while (it.hasNext()) {
                ChapterBook chapterBook = (ChapterBook) it.next();
                // The first recent-play entry with a matching tableId wins; later duplicates are
                // ignored.
                if (chapterBook.tableId == book.tableId) {
                    chapter = chapterBook;
                    break;
                }
            }
            if (chapter != null) {
                PlayLauncher.playChapter(book, chapter.chapterTotal,
                        activity, playSource);
            } else {
                PlayLauncher.playChapter(book, 0, activity, playSource);
            }
        } else {
            if (chapters == null) {
                PlayLauncher.playChapter(book, 0, activity, playSource);
            }
        }
        // The playing screen replaces this page only after the chapter launch is requested.
        replaceFragment(R.id.main_content_container, new PlayingFragment(book));
    }

    /**
     * Hides the confirm dialog first, so it closes even when offline or when nothing is loaded.
     */
    private void downloadAll() {
        activity.findViewById(R.id.download_all_confirm_dialog)
                .setVisibility(View.GONE);
        if (!NetworkUtil.isNetworkConnected()) {
            CommonUtil.showToast(activity.getResources().getString(R.string.no_network));
        } else if (episodes != null && book != null) {
            checkMobileTip();
            // Disables the button before the request so a second tap cannot queue the whole list
            // twice.
            downloadAllButton.setClickable(false);
            downloadAllButton
                    .setBackgroundResource(R.drawable.greenbutton_disabled);
            // The whole list is sent with the start-all action and the bookId and rid of the first
            // episode; episodes must not be empty.
            downloadEpisodes(episodes, null,
                    "kw.mingxi.download.start.all", ((Song) episodes.get(0)).bookId, ((Song) episodes.get(0)).rid);
            handler.sendMessage(handler.obtainMessage(AppConstants.LIST_NEW));
            trackEvent("DownloadSrc", "download");
        }
    }

    /**
     * Reports eventName labelled with the fragment title and CategorySrc with its subtitle, then a
     * detailed event with eventLabel, subtitle, book id and title.
     */
    private void trackEvent(String eventName, String eventLabel) {
        UmengStats.reportEventWithLabel(eventName, this.fragment.title);
        UmengStats.reportEventWithLabel("CategorySrc", this.fragment.subtitle);
        Tracker.sendDetailed(eventLabel, this.fragment.subtitle,
                this.book.tableId, this.fragment.title);
    }

    /**
     * Takes either a list or one episode, with the other argument null, and creates the tasks with
     * a PlayerStateCallback. It then shows the three pages, clears the flag set by the download
     * button, broadcasts the selection and shows a success toast right after the request.
     */
    private void downloadEpisodes(List eps, Song singleEpisode,
                                  String action, int bookId, int rid) {
        contentRepository.createDownloadTasks(eps, singleEpisode,
                book, new PlayerStateCallback(this));
        activity.findViewById(R.id.category_page)
                .setVisibility(View.VISIBLE);
        activity.findViewById(R.id.track_list_page)
                .setVisibility(View.VISIBLE);
        activity.findViewById(R.id.book_detail_page)
                .setVisibility(View.VISIBLE);
        PlayerState.IS_CLICK_BOOKDETAIL_DOWNLOAD = false;
        broadcastSelection(action, bookId, rid);
        CommonUtil.showToast(activity.getResources().getString(R.string.log_download_success));
    }

    /**
     * Receivers get the book under "tid" and the episode under "rid".
     */
    private void broadcastSelection(String action, int bookId, int rid) {
        Intent intent = new Intent(action);
        intent.putExtra("tid", bookId);
        intent.putExtra("rid", rid);
        activity.sendBroadcast(intent);
    }

    /**
     * Warns about mobile data only while the PlayerState flag is false, then sets it so later
     * calls stay silent.
     */
    private void checkMobileTip() {
        if (!PlayerState.PLAY_MOBILE_TIP && NetworkUtil.isMobileNetwork(activity)) {
            CommonUtil.showToast(activity.getResources().getString(R.string.play_alert));
            PlayerState.PLAY_MOBILE_TIP = true;
        }
    }

    /**
     * With a null book only the back button is bound and a toast is shown. Otherwise the dialog
     * buttons are found through the activity, since the dialogs sit outside rootView.
     */
    @Override
    public final void initViews() {
        rootView.findViewById(R.id.back).setOnClickListener(this);
        // When the user left through the download button, the flag is still set and the page
        // visibility is left as it is.
        if (!PlayerState.IS_CLICK_BOOKDETAIL_DOWNLOAD) {
            rootView.findViewById(R.id.book_detail_page).setVisibility(View.VISIBLE);
        }
        if (book != null) {
            activity.findViewById(R.id.ok_btn).setOnClickListener(this);
            activity.findViewById(R.id.cancel_btn).setOnClickListener(this);
            activity.findViewById(R.id.dialog_cancel).setOnClickListener(this);
            activity.findViewById(R.id.dialog_ok).setOnClickListener(this);
            rootView.findViewById(R.id.sort_btn).setOnClickListener(this);
            ((RadioGroup) rootView.findViewById(R.id.range_state))
                    .setOnCheckedChangeListener(this);
            coverImage = (ImageView) rootView
                    .findViewById(R.id.book_cover_image);
            favoriteButton = (Button) rootView.findViewById(R.id.favor);
            favoriteButton.setOnClickListener(this);
            downloadAllButton = (Button) rootView.findViewById(R.id.all);
            downloadAllButton.setOnClickListener(this);
            rangeDownloadButton = (Button) rootView.findViewById(R.id.play);
            rangeDownloadButton.setOnClickListener(this);
            rootView.findViewById(R.id.series_batch).setOnClickListener(this);
            rootView.findViewById(R.id.number_batch).setOnClickListener(this);
            rootView.findViewById(R.id.range_back).setOnClickListener(this);
            rootView.findViewById(R.id.download).setOnClickListener(this);
            // The bind helpers return the found views, which are stored here for later scrolling
            // and updates.
            episodeListView = bindListView(episodeListView, R.id.episode,
                    episodeAdapter);
            numberListView = bindListView(numberListView, R.id.drama_number,
                    numberAdapter);
            seriesGridView = bindGridView(seriesGridView,
                    R.id.episode_series_grid, seriesAdapter);
            rangeGridView = bindGridView(rangeGridView, R.id.episode_range_grid,
                    rangeAdapter);
            // Runs last because it uses favoriteButton and coverImage bound above.
            fillBookInfo();
        } else {
            CommonUtil.showToast("暂时无法加载此书回");
        }
    }

    /**
     * Unchecked cast; throws if episodes is null or position is out of range.
     */
    public final Song getEpisode(int position) {
        return (Song) episodes.get(position);
    }

    /**
     * Called on tab switches and sorting: when data is present it reports the list status through
     * the handler, otherwise it starts the async load.
     */
    @Override
    public final void loadData() {
        if (episodes != null) {
            notifyListStatus(episodes, handler);
        } else {
            loadBookData();
        }
    }

    public final void resetViewListShown() {
        PlayerState.VIEW_LIST_SHOWED = false;
    }

    /**
     * Registers a PanelPlayerListener for this page on the shared PlayController; it pairs with
     * unsubscribeUpdates.
     */
    public final void subscribeUpdates() {
        PlayController.getInstance(activity).setEventListener(
                new PanelPlayerListener(this));
    }

    public final void unsubscribeUpdates() {
        PlayController.getInstance(activity).clearEventListener();
    }

    /**
     * Returns the inherited count, the value the range math also uses as the last episode number.
     */
    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return getEpisode(position);
    }

    /**
     * Returns the recycled view unchanged; the rows of this page come from the build methods
     * above.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * Ignored when book is null, since the header and lists were never bound in that case.
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        if (book == null) {
            return;
        }
        switch (checkedId) {
            case R.id.intro_btn:
                tabMode = 1;
                rootView.findViewById(R.id.intro_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.divider_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.sort_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.sort_dropdown).setVisibility(View.GONE);
                break;
            case R.id.episode_btn:
                tabMode = 2;
                loadData();
                rootView.findViewById(R.id.series_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.intro_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.range_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.sort_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.number_layout).setVisibility(
                        View.GONE);
                rootView.findViewById(R.id.divider_layout).setVisibility(
                        View.VISIBLE);
                rootView.findViewById(R.id.episode_layout).setVisibility(View.VISIBLE);
                // Scrolls to the playing episode only for this book and only past the first item:
                // mIndex 5 selects row 4.
                if (PlayQueue.mBookId == book.tableId && PlayQueue.mIndex > 1) {
                    episodeListView.setSelection(PlayQueue.mIndex - 1);
                }
                episodeAdapter.notifyDataSetChanged();
                break;
            case R.id.drama_btn:
                tabMode = 3;
                loadData();
                rootView.findViewById(R.id.episode_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.sort_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.range_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.intro_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.divider_layout).setVisibility(
                        View.VISIBLE);
                // Type 1 shows the number list and type 2 the series grid; other types show
                // neither.
                if (book.type == 1) {
                    rootView.findViewById(R.id.number_layout).setVisibility(View.VISIBLE);
                    numberAdapter.notifyDataSetChanged();
                } else {
                    if (book.type == 2) {
                        rootView.findViewById(R.id.series_layout)
                                .setVisibility(View.VISIBLE);
                        seriesAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                popBackStack();
                break;
            // Sets the flag so initViews does not re-show this page on return; downloadEpisodes
            // clears it.
            case R.id.download:
                rootView.findViewById(R.id.book_detail_page).setVisibility(View.GONE);
                PlayerState.IS_CLICK_BOOKDETAIL_DOWNLOAD = true;
                replaceFragment(R.id.main_content_container, new DownloadFragment());
                UmengStats.reportEvent("BookDetailToDownloadEvent");
                break;
            // Toggles the saved state, and the button and field change together so they stay in
            // step with the repository.
            case R.id.favor:
                if (favorited) {
                    favoriteButton
                            .setBackgroundResource(R.drawable.main_book_favor_normal);
                    contentRepository.unsaveBook(book.tableId);
                    CommonUtil.showToast("已取消收藏");
                    favorited = false;
                } else {
                    favoriteButton
                            .setBackgroundResource(R.drawable.main_book_favor_press);
                    contentRepository.saveBook(book);
                    CommonUtil.showToast("收藏成功");
                    favorited = true;
                }
                break;
            case R.id.all:
                activity.findViewById(R.id.download_all_confirm_dialog)
                        .setVisibility(View.VISIBLE);
                break;
            case R.id.sort_btn:
                rootView.findViewById(R.id.divider_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.sort_btn).setVisibility(View.GONE);
                rootView.findViewById(R.id.sort_dropdown).setVisibility(View.GONE);
                loadData();
                break;
            case R.id.ok_btn:
                downloadAll();
                break;
            case R.id.cancel_btn:
                activity.findViewById(R.id.download_all_confirm_dialog)
                        .setVisibility(View.GONE);
                break;
            // Copies the stored one-based range: rangeStart 11 and rangeEnd 20 add the 10 items at
            // indices 10 to 19. It needs a range stored by an earlier showRangeDownloadDialog.
            case R.id.dialog_ok:
                activity.findViewById(R.id.download_confirm_dialog)
                        .setVisibility(View.GONE);
                List rangeEpisodes = new ArrayList();
                for (int i = 0; i < rangeEnd - rangeStart + 1; i++) {
                    rangeEpisodes.add((Song) episodes.get(rangeStart - 1 + i));
                }
                downloadEpisodes(rangeEpisodes, null,
                        "kw.mingxi.download.start.all", ((Song) rangeEpisodes.get(0)).bookId, ((Song) rangeEpisodes.get(0)).rid);
                // Refreshes the range grid so the buttons reflect the new status.
                rangeAdapter.notifyDataSetChanged();
                break;
            case R.id.dialog_cancel:
                activity.findViewById(R.id.download_confirm_dialog)
                        .setVisibility(View.GONE);
                break;
            case R.id.play:
                startDownloadFlow();
                break;
            // Both batch buttons open the range grid. Download-all stays disabled only when every
            // episode, checked from the first one, is loaded or finished.
            case R.id.series_batch:
            case R.id.number_batch:
                tabMode = 4;
                rootView.findViewById(R.id.number_layout).setVisibility(View.GONE);
                rootView.findViewById(R.id.series_layout).setVisibility(
                        View.GONE);
                rootView.findViewById(R.id.range_layout).setVisibility(
                        View.VISIBLE);
                if (episodes != null) {
                    // 统计已下载（状态 1 或 2）的连续集数
                    int count = 0;
                    Iterator iter = episodes.iterator();
                    while (iter.hasNext()) {
                        Song episode = (Song) iter.next();
                        if (!(episode.loadStatus == AppConstants.CHAPTER_FINISH || episode.loadStatus == AppConstants.CHAPTER_LOAD)) {
                            break;
                        }
                        count++;
                    }
                    // count equals the size only if the scan never stopped, meaning every episode
                    // is loaded.
                    if (count == episodes.size()) {
                        downloadAllButton.setClickable(false);
                        downloadAllButton
                                .setBackgroundResource(R.drawable.greenbutton_disabled);
                    } else {
                        downloadAllButton.setClickable(true);
                        downloadAllButton.setBackgroundResource(R.drawable.greenbutton_selector);
                    }
                }
                rangeAdapter.notifyDataSetChanged();
                break;
            // Returns to the picker that fits the book type, the same choice as the picker tab.
            case R.id.range_back:
                tabMode = 3;
                if (book.type == 1) {
                    rootView.findViewById(R.id.number_layout).setVisibility(View.VISIBLE);
                    numberAdapter.notifyDataSetChanged();
                } else {
                    if (book.type == 2) {
                        rootView.findViewById(R.id.series_layout)
                                .setVisibility(View.VISIBLE);
                        seriesAdapter.notifyDataSetChanged();
                    }
                }
                rootView.findViewById(R.id.range_layout).setVisibility(
                        View.GONE);
                break;
        }
    }

    /**
     * Dispatches on the id of the list or grid that was tapped.
     */
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.episode:
                // 2 秒内忽略重复点击
                long currentTime = System.currentTimeMillis();
                // Example: clicks at 0 ms and 1500 ms play only once; a click at 2100 ms plays
                // again and becomes the new reference.
                if (currentTime - lastClickTime > 2000) {
                    lastClickTime = currentTime;
                    playEpisode(position);
                }
                break;
            // The series grid and the number list both queue a single episode by its position.
            case R.id.episode_series_grid:
                downloadEpisode(position);
                break;
            case R.id.drama_number:
                downloadEpisode(position);
                break;
            // A range cell only opens the confirm dialog; the download starts from dialog_ok.
            case R.id.episode_range_grid:
                showRangeDownloadDialog(position);
                break;
        }
    }
}
