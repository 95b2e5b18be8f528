/*
 * Handles headset plug broadcasts for PlayService while the sp_headphone_pause preference is on,
 * which is the default. Unplugging pauses playback if it is playing. Plugging in registers the
 * activity's media button receiver at top priority and registers MediaBtnReceiver with the
 * AudioManager.
 */
package cn.zenrevik.mingxi.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

class HeadsetPlugReceiver extends BroadcastReceiver {
    final PlayService service;

    HeadsetPlugReceiver(PlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!PreferenceUtil.getBoolean("sp_headphone_pause", true)) {
            return;
        }
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // The state extra defaults to 4, so an intent without it matches neither 0 nor 1 and
            // is ignored.
            int musicState = intent.getIntExtra("state", 4);
            if (musicState == 0) {
                // 耳机拔出，正在播放则暂停
                if (service.player != null && service.player.isPlaying()) {
                    // togglePause is reached only while playing, so here it always pauses.
                    service.player.togglePause();
                }

            } else if (musicState == 1) {
                Logger.info("MediaButtonReceiver", "耳机插入");

                IntentFilter ifil2 = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
                ifil2.setPriority(Integer.MAX_VALUE);
                ifil2.addAction(Intent.ACTION_MEDIA_BUTTON);
                service.registerReceiver(InitiateFragmentActivity.mediaBtnReceiver, ifil2);
                MediaBtnReceiver.setMediaButtonRegistered(App.getInstance(), true);
            }
        }
    }
}
