/*
 * Makes a BookDetailPage reload its book data when a buffer-progress or seek-range event carries
 * the id of the page's book. The remaining player callbacks are empty.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlayProgressListener;

//播放状态监听，当前书有变化时重新加载数据
class PanelPlayerListener implements PlayProgressListener {

	final BookDetailPage panel;
	PanelPlayerListener(BookDetailPage panel) {
		this.panel = panel;
	}

	@Override
	public void onPlayStateChanged(boolean playing) {

	}

	@Override
	public void onBufferProgress(boolean success, int albumId) {
		// Short-circuit && means tableId is read only when a book is set.
		if ((panel.book != null) && (panel.book.tableId == albumId)) {
			panel.loadBookData();
		}
	}

	@Override
	public void onSeekRange(boolean result, int source, int left, int right) {
		if ((panel.book != null) && (panel.book.tableId == source)) {
			panel.loadBookData();
		}
	}

	@Override
	public void onPositionChanged(boolean playing, long pos) {

	}

	@Override
	public void onDurationChanged(boolean playing, long duration) {

	}

	@Override
	public void onCacheChanged(boolean playing, long cacheLength) {

	}

	@Override
	public void onFileLengthChanged(boolean playing, long playingFileLength) {

	}

}
