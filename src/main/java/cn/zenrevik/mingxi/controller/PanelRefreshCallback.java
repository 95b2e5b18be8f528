/*
 * Ignores the loaded list itself and, once loading finishes, asks the BookDetailPage to play its
 * current book.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.ChapterListListener;

import java.util.List;

//加载章节信息时候的回调-----结果回调
class PanelRefreshCallback implements ChapterListListener {

	final BookDetailPage panel;
	PanelRefreshCallback(BookDetailPage panel) {
		this.panel = panel;
	}

	@Override
	public void onChaptersLoaded(List albums) {
		panel.playCurrentBook();
	}
}
