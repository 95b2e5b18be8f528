/*
 * Receives a loaded chapter list and stores it in the page's episodes field, then has the page
 * post the list's status to its handler.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.ChapterListListener;

import java.util.List;

//加载章节列表时创建的回调--------结果回调
class ChapterListCallback implements ChapterListListener {
	final BookDetailPage panel;
	ChapterListCallback(BookDetailPage panel) {
		this.panel = panel;
	}

	@Override
	public void onChaptersLoaded(List albums) {
		panel.episodes = albums;
		//发送消息，修改UI
		panel.notifyListStatus(albums, panel.handler);
	}

}
