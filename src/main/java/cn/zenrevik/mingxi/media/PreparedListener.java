package cn.zenrevik.mingxi.media;

/**
 * Called once the player is prepared, before any autoPlay start.
 */
public interface PreparedListener {

    /**
     * 播放器准备好的回调
     * 
     * @param player
     *            : 播放器对象
     */
    void onPrepared(BasePlayer player);
}
