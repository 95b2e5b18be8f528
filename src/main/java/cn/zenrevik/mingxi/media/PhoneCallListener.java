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
        // playback. After a call, the resume result is reported inverted, and during a call the
        // pause result is passed as is.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE://通话结束
                if (service.player != null && service.stateListener != null) {
                    service.stateListener.onPlayChanged(!service.player.resumeIfPaused());
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://通话中
            case TelephonyManager.CALL_STATE_RINGING://来电
                if (service.player != null && service.stateListener != null) {
                    service.stateListener.onPlayChanged(service.player.pausePlayback());
                }
                break;
            default:
                break;
        }
    }
}
