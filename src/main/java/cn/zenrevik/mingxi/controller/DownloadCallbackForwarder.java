/*
 * Forwards each download event unchanged to DownloadServiceController.listener, and drops it when
 * no listener is set. The field is read on every call, so a listener that is set or cleared later
 * takes effect at once.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.model.DownloadTask;

/** 异步下载转发 */
class DownloadCallbackForwarder implements DownloadListener {

	@Override
	public void onTaskStarted(int progress, int code) {
		// The binder holds this one forwarder, so the UI listener can be swapped without
		// registering again with the service.
		if (null != DownloadServiceController.listener)
			DownloadServiceController.listener.onTaskStarted(progress, code);
	}

	@Override
	public void onTaskFailed(DownloadTask task) {
		if (null != DownloadServiceController.listener)
			DownloadServiceController.listener.onTaskFailed(task);
		
	}

	@Override
	public void onTaskProgress(DownloadTask task,int code) {
		if (null != DownloadServiceController.listener)
			DownloadServiceController.listener.onTaskProgress(task,code);
	}

	@Override
	public void onTaskFinished(int error, int errorId) {
		if (null != DownloadServiceController.listener) {
			DownloadServiceController.listener.onTaskFinished(error,errorId);
		}
	}
}
