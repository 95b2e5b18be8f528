package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.model.DownloadTask;

/**
 * 下载进度监听器
 */
class DownloadProgressListener implements DownloadListener {

	final DownloadListAdapter adapter;

	DownloadProgressListener(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The callbacks map to statuses: onProgress gives 1, onTaskUpdated gives -2 and onError gives
	 * 2. updateStatus sets progress to 100 for status 2.
	 */
	@Override
	public void onProgress(int tableId, int rid) {
		adapter.updateStatus(tableId, rid, 1);
	}

	@Override
	public void onTaskUpdated(DownloadTask task) {
		adapter.updateStatus(task.tableId, task.rid, -2);
	}

	@Override
	public void onTaskProgress(DownloadTask task, int progress) {
		adapter.updateTaskState(task, progress);
	}

	@Override
	public void onError(int tableId, int rid) {
		adapter.updateStatus(tableId, rid, 2);
	}
}
