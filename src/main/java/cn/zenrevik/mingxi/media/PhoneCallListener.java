package cn.zenrevik.mingxi.media;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.zenrevik.mingxi.util.Logger;

/**
 * 网络播放电话监听器
 */
class PhoneCallListener extends PhoneStateListener {
    final PlayService service;

    PhoneCallListener(PlayService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        Logger.verbose("PlayService", "onCallStateChanged: " + state);

        super.onCallStateChanged(state, incomingNumber);
        // Without both a player and a bound state listener, calls neither pause nor resume
        // playback. After either, the player's state is reported (true means paused).
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://通话结束
                if (service.player != null && service.stateListener != null) {
                    service.player.resumeIfPaused();
                    service.stateListener.onPlayChanged(!service.player.isPlaying());
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://通话中
            case TelephonyManager.CALL_STATE_RINGING://来电
                if (service.player != null && service.stateListener != null) {
                    service.player.pausePlayback();
                    service.stateListener.onPlayChanged(!service.player.isPlaying());
                }
                break;
            default:
                break;
        }
    }
}
