/*
 * Applies playback status messages on the handler's thread. Message 134217729 swaps the play/pause
 * images on the main play button and the floating bubble. Message 134217730 shows or hides the
 * loading indicator.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.bubble.BubbleLayout;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.util.PlayerState;

class PlayStateHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Every message must carry a Boolean in obj, including unhandled ones; null throws before
        // the switch. For the loading message the flag means "show the indicator" rather than
        // "playing".
        boolean isPlaying = (Boolean) msg.obj;

        switch (msg.what) {
        // play/pause state changed
        case 134217729:
            // While playing, both views show the pause image, and while paused they show the play
            // image.
            if (isPlaying) {
                // The button is touched only while PlayerState marks the activity open, and the
                // bubble only when it exists, so a closed screen is left untouched.
                if (PlayerState.isAppActivityOpened)
                    PlayController.playButton.setBackgroundResource(R.drawable.playing_pause_btn);
                if (BubbleLayout.getImgBubble() != null)
                    BubbleLayout.getImgBubble().setImageResource(
                            R.drawable.bubble_play);
            } else {
                if (PlayerState.isAppActivityOpened)
                    PlayController.playButton.setBackgroundResource(R.drawable.playing_play_btn);
                if (BubbleLayout.getImgBubble() != null)
                    BubbleLayout.getImgBubble().setImageResource(
                            R.drawable.bubble_pause);
            }
            break;
        // loading indicator visibility
        case 134217730:
            if (PlayerState.isAppActivityOpened) {
                // The indicator is looked up through PlayQueue.mActivity on each message rather
                // than cached.
                View progressBar = PlayQueue.mActivity.findViewById(
                        R.id.loading);
                if (isPlaying) {
                    progressBar.setVisibility(View.VISIBLE);
                } else
                    progressBar.setVisibility(View.GONE);
            }
            break;
        default:
        }
    }
}
