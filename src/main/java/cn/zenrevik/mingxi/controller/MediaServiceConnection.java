/*
 * Hands the bound playback service's binder to PlayController's static fields on connect,
 * attaching four listeners and the queue, and detaches them on disconnect.
 */
package cn.zenrevik.mingxi.controller;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.zenrevik.mingxi.media.PlayBinder;

class MediaServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        PlayController.serviceBound = true;
        // The cast requires the service to return a PlayBinder; any other binder throws
        // ClassCastException here.
        PlayController.player = (PlayBinder) service;
        PlayController.player.setEventListener(PlayController.mPlayEventListener);
        PlayController.player.setQueue(PlayController.controlRelay);
        PlayController.player.setUiListener(PlayController.sourceListener);
        PlayController.player.setStateListener(PlayController.mOnMediaControlListener);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Listeners are cleared before the reference is dropped so the binder keeps no callbacks
        // into PlayController.
        if (PlayController.player != null) {
            PlayController.player.clearUiListener();
            PlayController.player.clearStateListener();
            PlayController.player.clearEventListener();
            PlayController.player.clearQueue();
        }
        PlayController.player = null;
        PlayController.serviceBound = false;
    }
}
