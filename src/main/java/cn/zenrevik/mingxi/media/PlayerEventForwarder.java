/*
 * Relays each progress event from the player to the service's progress listener. It reads the
 * field on every call, so it follows binder updates, and skips the call when no listener is set.
 */
package cn.zenrevik.mingxi.media;

import cn.zenrevik.mingxi.util.CommonUtil;

class PlayerEventForwarder implements PlayProgressListener {
    final PlayService service;

    PlayerEventForwarder(PlayService service) {
        this.service = service;
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        // Events that arrive while no client is bound are dropped, not queued.
        if (service.eventListener != null) {
            service.eventListener.onPlayStateChanged(playing);
        }
    }

    @Override
    public void onBufferProgress(boolean playing, int percent) {
        if (service.eventListener != null) {
            service.eventListener.onBufferProgress(playing, percent);
        }
    }

    @Override
    public void onSeekRange(boolean playing, int start, int end, int upto) {
        // When end is 2, a network-failure toast is shown even with no listener bound, and the
        // event is still forwarded.
        if (end == 2)
            CommonUtil.showToast("网络连接失败");
        if (service.eventListener != null) {
            service.eventListener.onSeekRange(playing, start, end, upto);
        }
    }

    @Override
    public void onPositionChanged(boolean playing, long position) {
        if (service.eventListener != null) {
            service.eventListener.onPositionChanged(playing, position);
        }
    }

    @Override
    public void onDurationChanged(boolean playing, long duration) {
        if (service.eventListener != null) {
            service.eventListener.onDurationChanged(playing, duration);
        }
    }

    @Override
    public void onCacheChanged(boolean playing, long cache) {
        if (service.eventListener != null) {
            service.eventListener.onCacheChanged(playing, cache);
        }
    }

    @Override
    public void onFileLengthChanged(boolean playing, long length) {
        if (service.eventListener != null) {
            service.eventListener.onFileLengthChanged(playing, length);
        }
    }
}
