package cn.zenrevik.mingxi.download;

import cn.zenrevik.mingxi.model.DownloadTask;

/**
 * 下载回调接口
 *
 */
public interface DownloadListener {

    /**
     * The controller passes (tableId, rid) here when a task starts, and passes the same pair to
     * onTaskFinished when it finishes.
     */
    public void onTaskStarted(int tableId, int rid);

    public void onTaskFailed(DownloadTask task);

    public void onTaskProgress(DownloadTask task, int i);

    public void onTaskFinished(int tableId, int rid);

}
