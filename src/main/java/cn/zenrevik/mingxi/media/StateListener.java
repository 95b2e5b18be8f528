package cn.zenrevik.mingxi.media;

/**
 * SystemNetPlayer reports a start as oldState 0, newState 1, whatever the previous state.
 */
public abstract interface StateListener {

    /**
     * 播放器状态改变回调
     * 
     * @param player
     *            : 播放器对象
     * @param oldState
     *            : 修改前状态
     * @param newState
     *            : 修改后状态
     */
    public abstract void onStateChanged(BasePlayer player, int oldState,
            int newState);

}
