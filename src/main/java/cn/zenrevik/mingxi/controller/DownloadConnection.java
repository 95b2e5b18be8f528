/*
 * Records the download service binding in DownloadServiceController's static fields when it
 * connects, and clears them when it disconnects.
 */
package cn.zenrevik.mingxi.controller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.zenrevik.mingxi.download.DownloadBinder;

/** 下载绑定服务连接 */
class DownloadConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		DownloadServiceController.bound = true;
		// The cast throws ClassCastException unless the service hands back a DownloadBinder.
		DownloadServiceController.binder = (DownloadBinder) service;
		// 绑定异步下载处理
		DownloadServiceController.binder.setListener(DownloadServiceController.forwarder);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		DownloadServiceController.binder = null;
		DownloadServiceController.bound = false;
	}
}
