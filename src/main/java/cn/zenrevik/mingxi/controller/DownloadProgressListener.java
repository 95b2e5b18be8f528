/*
 * Passes download service events to a DownloadListAdapter. Start, failure and finish become
 * updateStatus calls with the matching status, and progress events go to updateTaskState together
 * with the task's lengths. The adapter drops events for other albums.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.util.AppConstants;

/**
 * 下载进度监听器
 */
class DownloadProgressListener implements DownloadListener {

	final DownloadListAdapter adapter;

	DownloadProgressListener(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * The callbacks map to statuses: onTaskStarted gives 1, onTaskFailed gives -2 and onTaskFinished gives
	 * 2. updateStatus sets progress to 100 for status 2.
	 */
	@Override
	public void onTaskStarted(int tableId, int rid) {
		adapter.updateStatus(tableId, rid, AppConstants.LOAD_START);
	}

	@Override
	public void onTaskFailed(DownloadTask task) {
		adapter.updateStatus(task.tableId, task.rid, AppConstants.LOAD_ERROR);
	}

	@Override
	public void onTaskProgress(DownloadTask task, int progress) {
		// Progress events change only lengths and percentage, never the status.
		adapter.updateTaskState(task, progress);
	}

	@Override
	public void onTaskFinished(int tableId, int rid) {
		adapter.updateStatus(tableId, rid, AppConstants.LOAD_FINISH);
	}
}
