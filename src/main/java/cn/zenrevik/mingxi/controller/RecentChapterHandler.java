package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;

//显示列表之前的处理
class RecentChapterHandler extends Handler {
	final RecentChapterController controller;
	RecentChapterHandler(RecentChapterController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		//更新列表，显示最近播听列表
		if (msg.what == AppConstants.LIST_NEW) {
			// Only LIST_NEW counts as success. Every other code goes to the failure branch, which
			// checks the network and shows the retry button.
			controller.rootView.findViewById(R.id.loading_frame).setVisibility(
					View.GONE);
			controller.rootView.findViewById(R.id.recent_refresh_btn).setVisibility(
					View.GONE);
			controller.rootView.findViewById(R.id.list_layout).setVisibility(
					View.VISIBLE);
			controller.adapter.notifyDataSetChanged();
		} else {
			//加载失败，检查网络设置
			controller.checkNetwork();
			controller.rootView.findViewById(R.id.loading_frame).setVisibility(
					View.GONE);
			controller.rootView.findViewById(R.id.recent_refresh_btn).setVisibility(
					View.VISIBLE);
			controller.rootView.findViewById(R.id.list_layout).setVisibility(
					View.GONE);
		}
	}
}
