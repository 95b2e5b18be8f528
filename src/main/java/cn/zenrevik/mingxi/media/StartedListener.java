package cn.zenrevik.mingxi.media;

/**
 * Called once prepared, whether or not autoPlay started playback.
 */
public interface StartedListener {

    /** 播放开始的回调 */
    void onStarted(BasePlayer player);
}
