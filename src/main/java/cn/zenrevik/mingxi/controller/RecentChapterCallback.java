/*
 * Stores the loaded recent-play records on the RecentChapterController, then passes them to
 * notifyListStatus with the controller's handler, which shows either the list or the retry button.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.CategoryListListener;

import java.util.List;

//加载最近播放记录的回调
class RecentChapterCallback implements CategoryListListener {
	final RecentChapterController controller;
	RecentChapterCallback(RecentChapterController controller) {
		this.controller = controller;
	}

	@Override
	public void onCategoriesLoaded(List result) {
		controller.items = result;
		controller.notifyListStatus(result, controller.handler);
	}

}
