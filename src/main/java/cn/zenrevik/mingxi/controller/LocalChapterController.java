/*
 * Lists the chapters of one local book, lets the user play or delete them, and keeps PlayQueue's
 * static fields in step. The constructor wires the views and starts an async load.
 * LocalChapterCallback stores the result in chapters and posts to handler, and getView then draws
 * rows from that list. Tapping a row plays it through PlayLauncher. The delete button removes the
 * chapter, passes the book and remaining chapters to LocalMusicManager.writeAlbumXml, and restarts
 * playback when the playing chapter was removed. Both getView and the delete path write PlayQueue
 * state.
 */
package cn.zenrevik.mingxi.controller;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.media.PlayProgressListener;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;

import java.io.File;
import java.util.List;

/**
 * 本地章节的详细信息列表页控制类
 */
public class LocalChapterController extends BaseListAdapter {
	
	//存储本书的所有章节信息
	List chapters;
	Handler handler = new LocalChapterHandler(this);
	//播放状态监听器
	PlayProgressListener playerListener;
	//选中项的位置
	private int selectedIndex = -1;
	//上次点击列表项的时间
	private long lastClickTime = 0;
	//当前的Book
	Book book;
	//当前的Book来源
	private PlaySource localSource;

	public LocalChapterController(View rootView, FragmentActivity activity,
			Book book, boolean underSearch) {
		// With a null book nothing is initialised, so the controller has no views and no data.
		if (book != null) {
			initWithoutLoad(rootView, activity);
			this.book = book;
			initViews();
			loadData();
			localSource = new PlaySource();
			// The book's tableId becomes statType and a fixed label becomes playSrc. This source
			// object is passed to every PlayLauncher call in this class.
			localSource.statType = book.tableId;
			localSource.playSrc = "本地资源";
			
			// Scrolls so the playing chapter of this book sits about three rows down. For example,
			// mIndex 10 selects row 7, and an index of 3 or less leaves the list at the top.
			if (book != null && PlayQueue.mBookId == book.tableId && PlayQueue.mIndex > 3) {
			    listView.setSelection(PlayQueue.mIndex-3);
			}
			
		}
	}

	@Override
	public final void initViews() {
		
	    setupListView(R.id.local_list);
		rootView.findViewById(R.id.local_album_back)
				.setOnClickListener(this);

        // These two buttons are looked up in the activity rather than in rootView, so they must
        // exist in the activity's layout.
        activity.findViewById(R.id.add_download_list_btn).setOnClickListener(this);
        activity.findViewById(R.id.play_download_list_btn).setOnClickListener(this);
        if (book != null && book.title != null) {
            ((TextView)rootView.findViewById(R.id.content_title)).setText(book.title);
        }
	}

	public final Song getChapterAt(int position) {
		return (Song) chapters.get(position);
	}
	//加载本书的本地章节列表
	@Override
	public final void loadData() {
		contentRepository.loadAlbumAsync(book, new LocalChapterCallback(this));
	}
	
	
	public final void refreshList() {
		// Clears the shown-list flag and removes the listener from the PlayController instance, so
		// the LocalPlayerListener installed by the handler stops receiving events.
		PlayerState.VIEW_LIST_SHOWED = false;
		PlayController.getInstance(activity).clearEventListener();
	}
	
	@Override
	public final int getCount() {
		// Zero until the async load has stored a list.
		return chapters != null ? chapters.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return getChapterAt(position);
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup parent) {

		// A row is inflated only when no recycled view is offered, and its widgets are cached in a
		// LocalChapterHolder tag for later reuse.
		if (view == null) {
			view = inflater.inflate(R.layout.local_chapter_item, null);
			LocalChapterHolder holder = new LocalChapterHolder();
			holder.titleView = (TextView) view
					.findViewById(R.id.chapter_title);
			holder.deleteButton = (Button) view.findViewById(R.id.chapter_delete);
			holder.iconView = (ImageView) view.findViewById(R.id.ic);
			view.setTag(holder);
		}

		LocalChapterHolder holder = (LocalChapterHolder) view.getTag();

		// Guards against drawing before chapters is loaded or after it becomes empty.
		if (chapters != null && chapters.size() != 0) {

			Song chapter = getChapterAt(position);
			// Names ending in .aac, .mp3 or .wma are shown without the extension, so "ch01.mp3"
			// shows "ch01". Any other name is shown in full.
			if (!chapter.name.endsWith(".aac") && !chapter.name.endsWith(".mp3") && !chapter.name.endsWith(".wma")) {
				holder.titleView.setText(chapter.name);
			} else {
                int dotPos = chapter.name.lastIndexOf('.');  
	            holder.titleView.setText(chapter.name.substring(0, dotPos));  
			}
			
			// The colour is reset first because rows are recycled. The playing, error and selected
			// checks then override it in that order, so the selection colour wins over the error
			// colour.
			holder.titleView.setTextColor(Color.parseColor("#333333"));
			//如果是正在播放的章节,改变列表样式
			if (chapter.playing) {
				holder.titleView.setTextColor(Color.parseColor("#00387f"));
				holder.iconView.setVisibility(View.VISIBLE);
				// Drawing the playing row also records its position in PlayQueue.mIndex.
				PlayQueue.mIndex = position;
			} else {
				holder.iconView.setVisibility(View.GONE);
			}
			if (chapter.hasError) {
				holder.titleView.setTextColor(Color.parseColor("#ff9900"));
			}
			//改变选中项的列表样式
			if (selectedIndex == position) {
				holder.titleView.setTextColor(Color.parseColor("#00387f"));
				// Reset after use, so the highlight applies to a single draw of that row.
				selectedIndex = -1;
			}
			// The row position travels in the button's tag, and onClick reads it back to know
			// which chapter to delete.
			holder.deleteButton.setTag(position);
			holder.deleteButton.setOnClickListener(this);
		}

		return view;
	}
	
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		//返回按钮
		case R.id.local_album_back:
			popBackStack();
			break;
		case R.id.chapter_delete:
		    //选中项
            int position = (Integer) view.getTag();
            // The bounds check rejects a tag that no longer fits the list.
            if ((position < chapters.size()) && (position > -1)) {
                chapters.remove(position);
                //book章节数目减去1
                book.count--;
                // The shortened list is written out with the decremented book before any playback
                // change.
                LocalMusicManager.writeAlbumXml(book, chapters);
               
                // Playback is touched only when this book is the one playing; the queue then holds
                // the same list object as this controller.
                if (book.tableId == PlayQueue.mBookId && PlayQueue.mPlaying) {
                    PlayQueue.mChapterList = chapters;
                    // If the playing chapter was deleted, the chapter that moved into its slot
                    // plays. If it was the last one, playback wraps to the first: with 5 chapters
                    // and index 4 deleted, 4 is no longer below the new size 4, so chapter 0
                    // plays.
                    if (position == PlayQueue.mIndex) {
                        if (position < chapters.size()) {
                            PlayLauncher.playChapter(book, position, activity, localSource);
                        } else if (position >= 0){
                            PlayLauncher.playChapter(book, 0, activity, localSource);
                        }
                    }
                }
                // Redraws the rows so the positions in the delete-button tags match the shortened
                // list.
                adapter.notifyDataSetChanged();
            }
		    break;
		}
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View v, int position,
			long id) {
		long now = System.currentTimeMillis();
		// Clicks within 2000 ms of the last accepted one are ignored. A rejected click does not
		// reset the timer.
		if (now - lastClickTime > 2000) {
			lastClickTime = now;
			Song song =  (Song) chapters.get(position);
			// song.source is treated as a file path, and a missing file shows a toast instead of
			// playing.
			if (!new File(song.source).exists()) {
				CommonUtil.showToast("该文件不存在或已删除");
				 
			} else {
				PlayLauncher.playChapter(book, position, activity, localSource);
			}
		}
	}

}
