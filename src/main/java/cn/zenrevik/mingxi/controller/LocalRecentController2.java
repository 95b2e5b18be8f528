package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.zenrevik.mingxi.h.net.DownloadListener;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

import java.io.File;
import java.util.List;

public class LocalRecentController2 extends BaseListAdapter
{
  List items;
  
  private PlaySource historyTag = new PlaySource();
  
  Handler handler = new LocalRecentHandler(this);
  
  int selectedPosition = -1;
  
  private AdapterView.OnItemLongClickListener longClickListener = new RecentItemLongClickListener(this);
  
  private long lastClickTime = 0L;
  
  private DownloadListener refreshListener;
  
  /**
   * Listeners are created and views wired before loadData, because the load result updates the
   * list and its views.
   */
  public LocalRecentController2(View paramView, FragmentActivity paramFragmentActivity)
  {
    Logger.d("LocalRecentController", "LocalRecentController()");
    initWithoutLoad(paramView, paramFragmentActivity);
    this.refreshListener = new RefreshCallback(this);
    // The playback listener reloads the recent list whenever playback prepares or is released.
    PlayController.getInstance(this.activity).setControlListener(new PlaybackListener(this));
    initViews();
    loadData();
  }
  
  public final void initViews()
  {
    this.activity.findViewById(2131230792).setOnClickListener(this);
    this.activity.findViewById(2131230793).setOnClickListener(this);
    this.activity.findViewById(2131230799).setOnClickListener(this);
    this.activity.findViewById(2131230800).setOnClickListener(this);
    this.rootView.findViewById(2131231060).setOnClickListener(this);
    this.rootView.findViewById(2131231058).setOnClickListener(this);
    ListView localListView = (ListView)this.rootView.findViewById(2131231061);
    localListView.setAdapter(this.adapter);
    localListView.setOnItemClickListener(this);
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
    this.downloadManager.queryLocal(new RecentListCallback(this));
  }
  
  public final void stopPlayback()
  {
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
      paramView = this.inflater.inflate(2130903095, null);
      RecentViewHolder2 localHolder = new RecentViewHolder2();
      localHolder.index = ((TextView)paramView.findViewById(2131231063));
      localHolder.name = ((TextView)paramView.findViewById(2131231064));
      localHolder.trackInfo = ((TextView)paramView.findViewById(2131231065));
      localHolder.duration = ((TextView)paramView.findViewById(2131231066));
      paramView.setTag(localHolder);
    }
    RecentViewHolder2 localViewHolder = (RecentViewHolder2)paramView.getTag();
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
    switch (i)
    {
    default: 
    	return;
    case 2131231060:
      this.activity.findViewById(2131230940).setVisibility(0);
      return;
    case 2131231058:
      popBackStack();
      return;
    case 2131230792:
      this.downloadManager.queryTasks(0, this.refreshListener);
      this.activity.findViewById(2131230940).setVisibility(8);
      return;
    case 2131230793:
      this.activity.findViewById(2131230940).setVisibility(8);
      return;
    case 2131230799:
      // Relies on a long press having set selectedPosition. With the default of -1, get throws.
      this.downloadManager.queryTasks(((ChapterBook)this.items.get(this.selectedPosition)).chapterIndex, this.refreshListener);
      this.activity.findViewById(2131230938).setVisibility(8);
      return;
    case 2131230800:
      this.activity.findViewById(2131230938).setVisibility(8);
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
      ChapterBook localChapterBook = (ChapterBook)this.items.get(paramInt);
      // historyTag is one shared object, rewritten on every accepted click.
      this.historyTag.statType = localChapterBook.tableId;
      this.historyTag.playSrc = "最近收听";
      if (localChapterBook.type == 3)
      {
        // local book: its files must still be present
        List localList = this.downloadManager.loadAlbum(localChapterBook);
        if ((localList != null) && (localList.size() > 0))
        {
          // A saved chapter plays only if it is set (not -1) and lies inside the loaded file list.
          // Otherwise the whole book starts at chapterIndex.
          if ((localChapterBook.chapterTotal != -1) && (localChapterBook.chapterTotal < localList.size()))
          {
            if (new File(((Song)localList.get(localChapterBook.chapterTotal)).source).exists()) {
              PlayLauncher.playChapter(localChapterBook, localChapterBook.chapterTotal, this.activity, this.historyTag);
            } else {
              CommonUtil.showToast("此本地文件已移除~");
            }
          }
          else
          {
            PlayLauncher.playBook(localChapterBook, -1, localChapterBook.chapterIndex, this.activity, this.historyTag);
          }
          // The track list opens whenever the album has files, even when the saved chapter's file
          // was missing.
          replaceFragment(2131230914, new PlayingFragment((ChapterBook)this.items.get(paramInt), true));
        }
        else
        {
          CommonUtil.showToast("此本地文件已移除~");
        }
      }
      else
      {
        // Remote books skip the file check. A chapterTotal of -1 means there is no saved chapter.
        if (localChapterBook.chapterTotal != -1) {
          PlayLauncher.playChapter(localChapterBook, localChapterBook.chapterTotal, this.activity, this.historyTag);
        } else {
          PlayLauncher.playBook(localChapterBook, -1, localChapterBook.chapterIndex, this.activity, this.historyTag);
        }
        replaceFragment(2131230914, new PlayingFragment((ChapterBook)this.items.get(paramInt), true));
      }
    }
  }
}
