/*
 * Runs list repaints on the handler's thread: message 0 repaints the download list at once,
 * message 1 goes through its 500 ms throttle, and other codes are ignored.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;

/**
 * 下载列表刷新
 */
class DownloadHandler extends Handler {

	final DownloadListAdapter owner;

	DownloadHandler(DownloadListAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			owner.adapter.notifyDataSetChanged();
			break;
		case 1:
			owner.refreshListThrottled();
			break;
		}
	}
}
