/*
 * Start and stop callbacks, the same shape as PlaybackObserver.
 */
package cn.zenrevik.mingxi.media;

public interface PlaybackListener {
	void onStart();
	void onStop();
}
