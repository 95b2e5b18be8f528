/*
 * Start and stop callbacks, the same shape as PlaybackListener.
 */
package cn.zenrevik.mingxi.media;

public interface PlaybackObserver {
	void onStart();
	void onStop();
}
