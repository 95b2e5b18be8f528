/*
 * Two no-argument hooks, called for prepare and release.
 */
package cn.zenrevik.mingxi.media;

/**
 * 播放器回调
 */
public interface PlaybackCallback {
	
	void onPrepare() ;
	
	void onRelease() ;
	
}
