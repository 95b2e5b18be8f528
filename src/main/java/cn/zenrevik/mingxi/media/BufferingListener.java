/*
 * Callback interface through which a player reports buffering progress percentages.
 */
package cn.zenrevik.mingxi.media;

public abstract interface BufferingListener {

    /** 缓冲进度回调 */
    public abstract void onBuffering(BasePlayer player, int percent);
}
