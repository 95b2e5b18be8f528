/*
 * Stores the loaded local chapters on the LocalChapterController, then passes the same list to
 * notifyListStatus with the controller's handler, which drives the UI update.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.ChapterListListener;

import java.util.List;

//加载章节后的回调，保存章节列表并通知界面
class LocalChapterCallback implements ChapterListListener {
	final LocalChapterController controller;
	LocalChapterCallback(LocalChapterController controller) {
		this.controller = controller;
	}

	@Override
	public void onChaptersLoaded(List books) {
		controller.chapters = books;
		//消息机制修改UI，确保列表已经赋值
		controller.notifyListStatus(books, controller.handler);
	}

}
