package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.AppConstants;

//列表加载成功后，为控件设置属性，以及其他的处理
class LocalChapterHandler extends Handler {
	final LocalChapterController controller;
	LocalChapterHandler(LocalChapterController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only LIST_NEW shows the list; any other code hides it.
		if (msg.what == AppConstants.LIST_NEW) {
			//显示列表信息
			controller.rootView.findViewById(R.id.local_list_layout).setVisibility(View.VISIBLE);
			
			//正在播放本书时，更新播放中的章节列表
			if (PlayQueue.mBookId == controller.book.tableId) {
			    // The session's chapter list is replaced only when the loaded book is the one in
			    // PlayQueue.
			    PlayQueue.mChapterList = controller.chapters;
			}
			 controller.adapter.notifyDataSetChanged();
			 // A new listener is built and registered on every successful load.
			 controller.playerListener = new LocalPlayerListener(
	                    controller);
			 PlayController.getInstance(controller.activity).setEventListener(controller.playerListener);
	            
	      //统计用户查看
			Tracker.sendDetailed("view", controller.fragment.subtitle, controller.book.tableId, controller.fragment.title);
		} else {
			//加载失败
		    controller.rootView.findViewById(R.id.local_list_layout).setVisibility(
		            View.GONE);
		}
	}
}
