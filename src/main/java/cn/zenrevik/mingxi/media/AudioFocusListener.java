/*
 * Reacts to audio focus changes for PlayService. Any focus gain resumes a paused player, and a
 * full or transient loss pauses it. A duckable loss leaves playback running. After resuming or
 * pausing, it reports the result to the service's state listener, passing true when the player is
 * not playing.
 */
package cn.zenrevik.mingxi.media;

import android.media.AudioManager;

import cn.zenrevik.mingxi.util.Logger;

/**
 * 网络播放焦点监听器
 */
class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final PlayService service;

    AudioFocusListener(PlayService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Logger.debug("PlayService", "焦点状态改变state change : " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                Logger.debug("PlayService", "gain focus.");
                // Both must be non-null, so without a bound state listener a focus gain does not
                // resume playback either, and a loss does not pause it.
                if (service.player != null && service.stateListener != null) {
                    service.player.resumeIfPaused();
                    service.stateListener.onPlayChanged(!service.player.isPlaying());
                }
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // 允许这种关系的继续播放下去
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (service.player != null && service.stateListener != null) {
                    service.player.pausePlayback();
                    service.stateListener.onPlayChanged(!service.player.isPlaying());
                }
                break;
            default:
                Logger.debug("PlayService", "unknow audio focus change");
                break;
        }
    }
}
