package cn.zenrevik.mingxi.download;

import cn.zenrevik.mingxi.model.DownloadTask;

/**
 * 下载回调接口
 *
 */
public interface DownloadListener {

    /**
     * The controller passes (tableId, rid) here when a task starts, and passes the same pair to
     * onError when it finishes.
     */
    public void onProgress(int i, int j);

    public void onTaskUpdated(DownloadTask task);

    public void onTaskProgress(DownloadTask task, int i);

    public void onError(int i, int j);

}
