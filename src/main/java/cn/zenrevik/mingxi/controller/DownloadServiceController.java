package cn.zenrevik.mingxi.controller;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.FragmentActivity;

import cn.zenrevik.mingxi.download.DownloadBinder;
import cn.zenrevik.mingxi.download.DownloadCallback;
import cn.zenrevik.mingxi.download.DownloadListener;
import cn.zenrevik.mingxi.download.DownloadService;

/**
 * 下载管理器绑定服务，通过{@link #getInstance(android.support.v4.app.FragmentActivity)} 
 * 获取实例。如需获得下载实时状态，请设置 {@link DownloadListener}
 */
public final class DownloadServiceController {

	/**
	 * All state is static. The activity from the latest getInstance call that came from another
	 * activity is kept, and it is used for every later bind, unbind and broadcast.
	 */
	private static FragmentActivity activity;

	/**绑定任务列表更新状态*/
	private static DownloadCallback taskListener;
	/**实时更新当前Task UI*/
	static DownloadListener listener;
	/**绑定下载服务连接*/
	private static ServiceConnection connection;

	/** 绑定服务是否成功 */
	static boolean bound = false;

	static DownloadBinder binder = null;

	//异步下载回调实例
	static DownloadListener forwarder = new DownloadCallbackForwarder();

	private static DownloadServiceController instance;

	private DownloadServiceController() {
	}

	public static DownloadServiceController getInstance(FragmentActivity activity) {
		if (instance == null || DownloadServiceController.activity != activity) {
			instance = new DownloadServiceController();
			DownloadServiceController.activity = activity;
			connection = new DownloadConnection();
			bindDownloadService();
		}
		return instance;
	}

	/**
	 * The service is started before binding so it can outlive the binding. This step is skipped
	 * while bound, and bound only becomes true in onServiceConnected.
	 */
	protected static void bindDownloadService() {
		if (!bound) {
			Intent startIntent = new Intent(activity, DownloadService.class);
			activity.startService(startIntent);
			activity.bindService(new Intent(activity, DownloadService.class),
					connection, Service.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Only signals the task listener; does nothing when none is set.
	 */
	public static void cancelDownloads() {
		if (taskListener != null) {
			taskListener.onDone();
		}

	}

	/**实时更新当前Task UI*/
	public void setListener(DownloadListener listener) {
		DownloadServiceController.listener = listener;
	}

	public void setTaskListener(DownloadCallback taskListener) {
		DownloadServiceController.taskListener = taskListener;
	}

	/**
	 * Clearing bound lets the next getInstance from another activity bind again with it. The exit
	 * broadcast is sent whether or not an unbind happened.
	 */
	public void release() {
		DownloadServiceController.bound = false;
		if (binder != null)
			binder.clearListener();
		if(activity.bindService(new Intent(activity, DownloadService.class),
				connection, Service.BIND_AUTO_CREATE)){
			activity.unbindService(connection);
		}
		activity.sendBroadcast(new Intent("kw.mingxi.download.exit"));
	}

	public void clearListener() {
		listener = null;
	}
}
