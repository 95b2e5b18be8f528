package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.FavoriteListener;

/**
 * When the listener reports true, it cancels downloads through DownloadServiceController.
 */
class ResultCallback implements FavoriteListener {
    final PlayingPanel panel;

    ResultCallback(PlayingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onFavoriteChanged(boolean favorite) {
        if (favorite) {
            DownloadServiceController.cancelDownloads();
        }
    }
}
