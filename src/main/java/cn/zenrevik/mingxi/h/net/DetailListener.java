/*
 * Callback for a loaded download task and for a boolean status.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.model.DownloadTask;

public interface DetailListener {
	void onDetailLoaded(DownloadTask task);
	void onDetailStatus(boolean status);
}
