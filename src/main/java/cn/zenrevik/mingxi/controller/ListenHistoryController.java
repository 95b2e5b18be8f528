/*
 * Shows the recent-listening list and starts playback from it. The constructor creates the refresh
 * callback and registers a playback listener with PlayController, and only then runs initViews and
 * loadData. loadData passes a RecentListCallback to contentRepository.loadRecents. items,
 * selectedPosition and handler are package-visible, so the helper classes built with this
 * controller can reach them. A tap replays a book from its saved chapter, and the delete buttons
 * remove records through contentRepository. stopPlayback drops the listener that was registered at
 * construction.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.h.net.RecentChangeListener;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

import java.io.File;
import java.util.List;

public class ListenHistoryController extends BaseListAdapter
{
  /**
   * Raw list of ChapterBook records. It is null until assigned, and every lookup in this class
   * indexes it without a bounds check.
   */
  List items;
  
  private PlaySource historyTag = new PlaySource();
  
  Handler handler = new ListenHistoryHandler(this);
  
  int selectedPosition = -1;
  
  private AdapterView.OnItemLongClickListener longClickListener = new RecentItemLongClickListener(this);
  
  /**
   * Starts at 0, so the first row tap always passes the two-second gate.
   */
  private long lastClickTime = 0L;
  
  /**
   * Given to every removeRecent call in onClick. It is null until the constructor assigns it.
   */
  private RecentChangeListener refreshListener;
  
  /**
   * Listeners are created and views wired before loadData, because the load result updates the
   * list and its views.
   */
  public ListenHistoryController(View paramView, FragmentActivity paramFragmentActivity)
  {
    Logger.d("LocalRecentController", "LocalRecentController()");
    initWithoutLoad(paramView, paramFragmentActivity);
    this.refreshListener = new RefreshCallback(this);
    // The playback listener reloads the recent list whenever playback prepares or is released.
    PlayController.getInstance(this.activity).setControlListener(new RecentPlaybackCallback(this));
    initViews();
    loadData();
  }
  
  public final void initViews()
  {
    // Four of these buttons are looked up through the activity and two through rootView. The four
    // must therefore be reachable from the activity's window, not only from this list's root view.
    this.activity.findViewById(R.id.recent_count).setOnClickListener(this);
    this.activity.findViewById(R.id.recent_clear_sure).setOnClickListener(this);
    this.activity.findViewById(R.id.recent_line).setOnClickListener(this);
    this.activity.findViewById(R.id.recent_delete_sure).setOnClickListener(this);
    this.rootView.findViewById(R.id.recent_clear_cancel).setOnClickListener(this);
    this.rootView.findViewById(R.id.recent_bookname).setOnClickListener(this);
    ListView localListView = (ListView)this.rootView.findViewById(R.id.recent_lv_rl);
    localListView.setAdapter(this.adapter);
    localListView.setOnItemClickListener(this);
    // Long presses go to a separate listener object, while plain taps come back to onItemClick
    // here.
    localListView.setOnItemLongClickListener(this.longClickListener);
  }
  
  /**
   * Throws if items is still null or the position is past its end.
   */
  public final ChapterBook getRecord(int paramInt)
  {
    return (ChapterBook)this.items.get(paramInt);
  }
  
  public final void loadData()
  {
    this.contentRepository.loadRecents(new RecentListCallback(this));
  }
  
  public final void stopPlayback()
  {
    // Only clears PlayController's control listener. items and the views stay as they are, but the
    // list no longer reloads on playback events.
    PlayController.getInstance(this.activity).clearControlListener();
  }
  
  public Object getItem(int paramInt)
  {
    return getRecord(paramInt);
  }
  
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    if (paramView == null)
    {
      // Inflated with a null parent, so the list supplies the layout params when it attaches the
      // row.
      paramView = this.inflater.inflate(R.layout.recent_item, null);
      RecentPlayHolder localHolder = new RecentPlayHolder();
      localHolder.index = ((TextView)paramView.findViewById(R.id.recent_none_tip));
      localHolder.name = ((TextView)paramView.findViewById(R.id.recent_clear_btn));
      localHolder.trackInfo = ((TextView)paramView.findViewById(R.id.recent_delete_cancel));
      localHolder.duration = ((TextView)paramView.findViewById(R.id.recent_title));
      paramView.setTag(localHolder);
    }
    // The holder is read from the tag on both the new and the recycled path.
    RecentPlayHolder localViewHolder = (RecentPlayHolder)paramView.getTag();
    // When items is null or empty, a reused row keeps whatever text it showed before.
    if ((this.items != null) && (this.items.size() != 0))
    {
      ChapterBook localChapterBook = getRecord(paramInt);
      // Row numbers start at 1, so position 0 shows "1".
      localViewHolder.index.setText(new StringBuilder(String.valueOf(paramInt + 1)).toString());
      localViewHolder.name.setText(localChapterBook.title);
      // chapterTotal counts from 0, so a chapterTotal of 4 shows as episode 5.
      localViewHolder.trackInfo.setText("播放到第" + (localChapterBook.chapterTotal + 1) + "集");
      // mode is divided by 1000 before formatting, so 125000 becomes 125.
      localViewHolder.duration.setText(CommonUtil.formatDuration(localChapterBook.mode / 1000L));
    }
    return paramView;
  }
  
  public final void onClick(View paramView)
  {
    int i = paramView.getId();
    // The clear-all button, the single-delete button and their dismiss buttons all share this
    // switch. Any other id returns at once.
    switch (i)
    {
    default: 
    	return;
    case R.id.recent_clear_cancel:
      this.activity.findViewById(R.id.collect_btn).setVisibility(View.VISIBLE);
      return;
    case R.id.recent_bookname:
      popBackStack();
      return;
    case R.id.recent_count:
      // Passes 0 instead of a row's chapterIndex, then hides collect_btn. Updating the list
      // afterwards is left to refreshListener.
      this.contentRepository.removeRecent(0, this.refreshListener);
      this.activity.findViewById(R.id.collect_btn).setVisibility(View.GONE);
      return;
    case R.id.recent_clear_sure:
      this.activity.findViewById(R.id.collect_btn).setVisibility(View.GONE);
      return;
    case R.id.recent_line:
      // Relies on a long press having set selectedPosition. With the default of -1, get throws.
      this.contentRepository.removeRecent(((ChapterBook)this.items.get(this.selectedPosition)).chapterIndex, this.refreshListener);
      // detail_layout is hidden whether the delete goes ahead here or is dismissed through
      // recent_delete_sure.
      this.activity.findViewById(R.id.detail_layout).setVisibility(View.GONE);
      return;
    case R.id.recent_delete_sure:
      this.activity.findViewById(R.id.detail_layout).setVisibility(View.GONE);
      return;
    }
  }
  
  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    long l = System.currentTimeMillis();
    // ignore clicks that follow the previous one within two seconds
    if (l - this.lastClickTime > 2000L)
    {
      this.lastClickTime = l;
      // Looked up by the reported position; the PlayingFragment below reads the same index from
      // items again.
      ChapterBook localChapterBook = (ChapterBook)this.items.get(paramInt);
      // historyTag is one shared object, rewritten on every accepted click.
      this.historyTag.statType = localChapterBook.tableId;
      this.historyTag.playSrc = "最近收听";
      // Only type 3 goes through loadAlbum and a file check. Any other type is handed to
      // PlayLauncher without touching the disk.
      if (localChapterBook.type == 3)
      {
        // local book: its files must still be present
        List localList = this.contentRepository.loadAlbum(localChapterBook);
        if ((localList != null) && (localList.size() > 0))
        {
          // A saved chapter plays only if it is set (not -1) and lies inside the loaded file list.
          // Otherwise the whole book starts at chapterIndex.
          if ((localChapterBook.chapterTotal != -1) && (localChapterBook.chapterTotal < localList.size()))
          {
            // Only the saved chapter's source path is checked; the album's other files are not
            // checked before playback starts.
            if (new File(((Song)localList.get(localChapterBook.chapterTotal)).source).exists()) {
              PlayLauncher.playChapter(localChapterBook, localChapterBook.chapterTotal, this.activity, this.historyTag);
            } else {
              CommonUtil.showToast("此本地文件已移除~");
            }
          }
          else
          {
            // Reached when chapterTotal is -1 or not below the album size. For example, a saved
            // chapter 7 in a five-file album lands here.
            PlayLauncher.playBook(localChapterBook, -1, localChapterBook.chapterIndex, this.activity, this.historyTag);
          }
          // The track list opens whenever the album has files, even when the saved chapter's file
          // was missing.
          replaceFragment(R.id.app_set_layout, new PlayingFragment((ChapterBook)this.items.get(paramInt), true));
        }
        else
        {
          // A null or empty album means nothing is left to play, so no toast-free path opens a
          // fragment.
          CommonUtil.showToast("此本地文件已移除~");
        }
      }
      else
      {
        // Remote books skip the file check. A chapterTotal of -1 means there is no saved chapter.
        if (localChapterBook.chapterTotal != -1) {
          // The saved chapterTotal is passed without a range check, since a remote book has no
          // local list to compare it against.
          PlayLauncher.playChapter(localChapterBook, localChapterBook.chapterTotal, this.activity, this.historyTag);
        } else {
          PlayLauncher.playBook(localChapterBook, -1, localChapterBook.chapterIndex, this.activity, this.historyTag);
        }
        // Opens the same PlayingFragment as the local path, again read from items at the tapped
        // position.
        replaceFragment(R.id.app_set_layout, new PlayingFragment((ChapterBook)this.items.get(paramInt), true));
      }
    }
  }
}
