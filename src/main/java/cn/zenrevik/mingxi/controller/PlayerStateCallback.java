/*
 * On a true task-add result, cancels downloads through DownloadServiceController and then reloads
 * the page's book data. A false result does nothing.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.TasksAddedListener;

//结果回调，成功时重新加载章节
class PlayerStateCallback implements TasksAddedListener {
	final BookDetailPage panel;
	PlayerStateCallback(BookDetailPage panel) {
		this.panel = panel;
	}

	@Override
	public void onTasksAdded(boolean result) {
		if (result) {
			DownloadServiceController.cancelDownloads();
			//加载章节
			panel.loadBookData();
		}
	}

}
