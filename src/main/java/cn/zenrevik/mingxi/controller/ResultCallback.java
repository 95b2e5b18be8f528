/*
 * Receives the result of the download-task request that PlayingPanel.downloadChapter makes. It
 * calls DownloadServiceController.cancelDownloads when onTasksAdded reports true.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.TasksAddedListener;

class ResultCallback implements TasksAddedListener {
    final PlayingPanel panel;

    ResultCallback(PlayingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onTasksAdded(boolean favorite) {
        if (favorite) {
            DownloadServiceController.cancelDownloads();
        }
    }
}
