/*
 * Passes player progress callbacks on to a PlayingPanel. On buffer or seek events, it reloads the
 * panel's chapter list when the panel has a book and that book's tableId equals the reported
 * value. The other callbacks are empty.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlayProgressListener;

class PlayerEventListener implements PlayProgressListener {
    final PlayingPanel panel;

    PlayerEventListener(PlayingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
    }


    @Override
    public void onBufferProgress(boolean isPlaying, int percent) {
        if (panel.bookInfo != null && panel.bookInfo.tableId == percent) {
            panel.refreshChapterList();
        }
    }

    @Override
    public void onSeekRange(boolean isPlaying, int progress, int secondaryProgress, int max) {
        if (panel.bookInfo != null && panel.bookInfo.tableId == progress) {
            panel.refreshChapterList();
        }
    }

    @Override
    public void onPositionChanged(boolean isPlaying, long duration) {
    }

    @Override
    public void onDurationChanged(boolean isPlaying, long duration) {
    }


    @Override
    public void onCacheChanged(boolean isPlaying, long cacheSize) {

    }

    @Override
    public void onFileLengthChanged(boolean isPlaying, long size) {
    }
}
