/*
 * Handles the mini player's play/pause, next and previous buttons. All three are debounced against
 * one last-accepted click time kept in PlayController. Next, previous and the pause path only send
 * broadcast intents. The play path checks storage and then starts the most recently heard book
 * through PlayLauncher.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.UmengStats;

class PlaybackClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {

        // All three buttons share one debounce clock: a play click accepted at t=0 blocks next and
        // previous until t=2000.
        PlayController.currentClickTime = System.currentTimeMillis();
        switch (v.getId()) {
        case R.id.btn_play_or_pause_mint:
            // Play/pause presses less than 1000 ms after the last accepted click are dropped
            // without feedback.
            if (PlayController.currentClickTime - PlayController.lastAcceptedClickTime >= 1000) {
                PlayController.lastAcceptedClickTime = PlayController.currentClickTime;
                // The start-playback path runs only when both PlayerState flags are false;
                // otherwise the click becomes a pause broadcast.
                if (!PlayerState.isFirstClickPlayBtn
                        && !PlayerState.IS_BUBBLE_FIRST) {
                    // A missing SD card, or 10 MB or less of free space, stops playback with a
                    // toast; exactly 10 MB is refused.
                    if (!CommonUtil.isSdCardMounted())
                        CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
                    else if (CommonUtil.getAvailableSdSizeMb() <= 10)
                        CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
                    else {
                        // A null result means there is no recent book, so the user gets a toast
                        // instead.
                        ChapterBook uinfo = MusicDatabase.getInstance()
                                .getLatestRecent();
                        if (uinfo == null) {
                            CommonUtil.showToast(AppConstants.TIP_PLAYING_NONE);
                        } else {
                            PlaySource src = new PlaySource();
                            // Tags the play for stats with the book's tableId and labels the
                            // source as recent listening.
                            src.statType = uinfo.tableId;
                            src.playSrc = "最近收听";
                            PlayLauncher.playBook(uinfo, -1,
                                    PlayQueue.mRid, PlayController.activity, src);
                            // The playing fragment is put in place only while PlayerState says
                            // that view is not shown yet.
                            if (!PlayerState.VIEW_PLAYING_SHOWED)
                                PlayController.replaceFragment(R.id.fragment_container,
                                        new PlayingFragment(uinfo, true));
                        }
                    }
                } else {
                    // Pausing goes out by broadcast; this class never calls the player directly.
                    Intent broadcastIT = new Intent("kw.mingxi.pause");
                    PlayController.activity.sendBroadcast(broadcastIT);
                }
            }
            break;
        case R.id.btn_play_forward_mint:

            // Next and previous use a wider 2000 ms window than play/pause.
            if (PlayController.currentClickTime - PlayController.lastAcceptedClickTime >= 2000) {
                PlayController.lastAcceptedClickTime = PlayController.currentClickTime;
                UmengStats.reportEventWithLabel("NextPlayEvent", "点击播放下一首");
                Intent broadcastIT = new Intent("kw.mingxi.next");
                PlayController.activity.sendBroadcast(broadcastIT);
            }
            break;
        case R.id.btn_play_backward_mint:
            if (PlayController.currentClickTime - PlayController.lastAcceptedClickTime >= 2000) {
                PlayController.lastAcceptedClickTime = PlayController.currentClickTime;
                Intent broadcastIT = new Intent("kw.mingxi.prev");
                PlayController.activity.sendBroadcast(broadcastIT);
            }
            break;
        default:
        }
    }

}
