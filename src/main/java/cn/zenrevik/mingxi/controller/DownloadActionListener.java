/*
 * Receives repository callbacks for the download list. A loaded task updates its row's status, and
 * an all-deleted report cancels the service's downloads and reloads the list.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.DetailListener;
import cn.zenrevik.mingxi.model.DownloadTask;

/**
 * 下载动作监听器
 */
class DownloadActionListener implements DetailListener {

	final DownloadListAdapter adapter;

	DownloadActionListener(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onDetailLoaded(DownloadTask task) {
		adapter.updateStatus(task.tableId, task.rid, task.status);
	}

	@Override
	public void onDetailStatus(boolean isAllDeleted) {
		// A false report changes nothing.
		if (isAllDeleted) {
			DownloadServiceController.cancelDownloads();
			adapter.loadData();
		}
	}
}
