/*
 * Handles the player's finish callback for PlayController. A completed chapter clears the
 * controller's retry state, stops playback and advances unless the sleep count or the last chapter
 * ends play. A chapter that stops early is re-seeked to resumePosition up to three times, and
 * after that the error listener is told.
 */
package cn.zenrevik.mingxi.media;

import cn.zenrevik.mingxi.util.Logger;

class PlayEventHandler implements CompletionListener {
    final PlayController controller;

    PlayEventHandler(PlayController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onFinished(BasePlayer finishedPlayer) {
        Logger.d("PlayController", "收到播放器完成播放消息");
        if (finishedPlayer.isCompleted()) {
            Logger.d("PlayController", "完成播放");
            this.controller.restartCount = 0;
            this.controller.downloadErrorRetries = 0;
            this.controller.playErrorRetries = 0;
            this.controller.highQuality = false;
            this.controller.cacheStart = 0L;
            this.controller.stopPlayback();
            if (!this.controller.checkSleepStop()) {
                // After the last chapter, mIndex becomes −1 and mRid 0, and no broadcast is sent.
                if (PlayQueue.mIndex == PlayQueue.mChapterList.size() - 1) {
                    PlayQueue.mIndex = -1;
                    PlayQueue.mRid = 0;
                } else {
                    this.controller.sendNextBroadcast();
                }
            }
        } else if (PlayController.player != null && this.controller.errorRetries < 3) {
            ++this.controller.errorRetries;
            Logger.d("starttime", "4whereto" + this.controller.resumePosition);
            PlayController.player.seek(this.controller.resumePosition);
        } else if (this.controller.errorRetries >= 3) {
            this.controller.errorListener.onPlaybackError(finishedPlayer, 0, 0);
        }
    }
}
