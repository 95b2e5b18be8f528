/*
 * Reloads a LocalChapterController's chapter list when the player reports a buffer-progress or
 * seek-range event whose id matches the controller's book tableId. Every other callback does
 * nothing.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlayProgressListener;

//列表播放监听，加载数据
class LocalPlayerListener implements PlayProgressListener {
	final LocalChapterController controller;
	LocalPlayerListener(LocalChapterController controller) {
		this.controller = controller;
	}

	@Override
	public void onPlayStateChanged(boolean playing) {

	}

	//当前书有变化时重新加载数据
	@Override
	public void onBufferProgress(boolean playing, int albumId) {
		// With no book there is no list to refresh, so the event is dropped.
		if (controller.book == null) {
			return;
		}
		if (controller.book.tableId == albumId) {
			controller.loadData();
		}
	}

	@Override
	public void onSeekRange(boolean playing, int episodeId, int start, int end) {
		if (controller.book == null) {
			return;
		}
		// The episodeId argument is compared with the book's tableId, the same test used for
		// buffer progress.
		if (controller.book.tableId == episodeId) {
			controller.loadData();
		}
	}

	@Override
	public void onPositionChanged(boolean playing, long position) {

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
