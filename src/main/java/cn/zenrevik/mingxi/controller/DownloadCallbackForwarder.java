package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.model.DownloadTask;

/** 异步下载转发 */
class DownloadCallbackForwarder implements DownloadListener {

	/**
	 * One forwarder stays set on the binder. Each callback is dropped while no UI listener is set,
	 * so the listener can be swapped or cleared without rebinding.
	 */
	@Override
	public void onProgress(int progress, int code) {
		if (null != DownloadServiceController.listener)
			DownloadServiceController.listener.onProgress(progress, code);
	}

	@Override
	public void onTaskUpdated(DownloadTask task) {
		if (null != DownloadServiceController.listener)
			DownloadServiceController.listener.onTaskUpdated(task);
		
	}

	@Override
	public void onTaskProgress(DownloadTask task,int code) {
		if (null != DownloadServiceController.listener)
			DownloadServiceController.listener.onTaskProgress(task,code);
	}

	@Override
	public void onError(int error, int errorId) {
		if (null != DownloadServiceController.listener) {
			DownloadServiceController.listener.onError(error,errorId);
		}
	}
}
