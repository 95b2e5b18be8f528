/*
 * Callback interface a player invokes with error codes when playback fails.
 */
package cn.zenrevik.mingxi.media;

public abstract interface ErrorListener {

    /**
     * 播放出错时的回调
     * 
     * @param basePlayer
     *            : 播放器对象
     */
    boolean onPlaybackError(BasePlayer basePlayer, int what, int extra);
}
