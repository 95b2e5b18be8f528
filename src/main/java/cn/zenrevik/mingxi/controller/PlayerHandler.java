/*
 * Handles two player messages for the detail page. The first checks the network, hides the refresh
 * views and shows the buffering bar on tabs 2 and 3. The second hides the bar, refreshes the list
 * that belongs to the current tab and sends a tracking event. It reads BookDetailPage's views,
 * adapters and fields directly, so these must be set up before messages arrive. Any other message
 * code is ignored.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.tracking.Tracker;

/** 根据播放缓冲状态更新详情页视图 */
class PlayerHandler extends Handler {

	final BookDetailPage owner;
	
	PlayerHandler(BookDetailPage owner) {
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 134217729: // 开始缓冲
			owner.checkNetwork();
			owner.rootView.findViewById(R.id.mRefreshBookView).setVisibility(View.GONE);
            owner.rootView.findViewById(R.id.mRefreshListView).setVisibility(View.GONE);
            if (owner.tabMode == 2 || owner.tabMode == 3) {
            	owner.rootView.findViewById(R.id.bufferingProgressBar).setVisibility(View.VISIBLE);
			}
			break;
		case 134217731: // 缓冲完成
			owner.rootView.findViewById(R.id.mRefreshBookView).setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.bufferingProgressBar).setVisibility(View.GONE);
			switch (owner.tabMode) {
			case 2: // 详情
				owner.rootView.findViewById(R.id.mRefreshListView).setVisibility(View.VISIBLE);
                owner.rootView.findViewById(R.id.mEpisodeListView).setVisibility(View.VISIBLE);
				// Scrolls only when this book is the one in PlayQueue; for example, mIndex 5
				// selects row 4, and an index of 1 or lower leaves the list where it is.
				if (owner.book != null && PlayQueue.mBookId == owner.book.tableId && owner.episodeListView != null && PlayQueue.mIndex > 1) {
					owner.episodeListView.setSelection(PlayQueue.mIndex-1);
				}
				owner.episodeAdapter.notifyDataSetChanged();
				break;
			case 3: // 选集
				owner.rootView.findViewById(R.id.mRefreshListView).setVisibility(View.VISIBLE);
				if(owner.book != null){
				    // Only book types 1 and 2 refresh a list; any other type skips the refresh.
				    if(owner.book.type == 1){
				        owner.numberAdapter.notifyDataSetChanged();
				    }else if(owner.book.type == 2){
				        owner.seriesAdapter.notifyDataSetChanged();
				    }
				}
				break;
			case 4: // 范围
				owner.rangeAdapter.notifyDataSetChanged();
				break;
			}
			Tracker.sendDetailed("view", owner.fragment.subtitle, owner.book.tableId, owner.fragment.title);
			break;
		default:
			break;
		}
	}
}
