/*
 * Relays the player's play and pause changes to the service's state listener when one is set. The
 * variant with an error code is dropped.
 */
package cn.zenrevik.mingxi.media;

class PlayStateForwarder implements PlayStatusListener {
    final PlayService service;

    PlayStateForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onPlayChangedWithCode(boolean playing, int errorCode) {
    }

    @Override
    public void onPlayChanged(boolean playing) {
        if (service.stateListener != null) {
            service.stateListener.onPlayChanged(playing);
        }
    }

    @Override
    public void onPauseChanged(boolean pause) {
        if (service.stateListener != null) {
            service.stateListener.onPauseChanged(pause);
        }
    }
}
