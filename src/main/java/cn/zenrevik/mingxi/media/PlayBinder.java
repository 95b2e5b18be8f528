/*
 * Gives bound clients access to PlayService by setting and clearing its UI, state and progress
 * listeners and the player's chapter callback. The state and progress setters keep any existing
 * listener, so a new client must clear the old one first. The UI setter always replaces it.
 */
package cn.zenrevik.mingxi.media;

import android.os.Binder;

public class PlayBinder extends Binder {
    final PlayService service;

    public PlayBinder(PlayService service) {
        this.service = service;
    }

    public final void clearEventListener() {
        service.eventListener = null;
    }

    public final void setUiListener(PlaybackListener listener) {
        service.uiListener = listener;
    }

    public final void setStateListener(PlayStatusListener listener) {
        if (service.stateListener == null)
            service.stateListener = listener;
    }

    public final void setEventListener(PlayProgressListener listener) {
        if (service.eventListener == null) {
            service.eventListener = listener;
        }
    }

    public final void setQueue(PlaybackCallback callback) {
        // Requires the service's player, which is created in onCreate.
        service.player.setChapterListener(callback);
    }

    public final void clearStateListener() {
        service.stateListener = null;
    }

    public final void clearUiListener() {
        service.uiListener = null;
    }

    public final void clearQueue() {
        service.player.setChapterListener(null);
    }
}
