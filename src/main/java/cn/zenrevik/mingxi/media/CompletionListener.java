/*
 * Callback interface a player invokes when playback reaches its end.
 */
package cn.zenrevik.mingxi.media;

public interface CompletionListener {

  /** 播放结束的回调 */
  void onFinished(BasePlayer player);
}
