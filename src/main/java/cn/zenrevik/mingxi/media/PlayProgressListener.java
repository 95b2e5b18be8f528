package cn.zenrevik.mingxi.media;

/**
 * 播放进度监视器
 * Every callback here except onBufferProgress and onSeekRange takes an error flag first.
 */
public interface PlayProgressListener {
	void onPlayStateChanged(boolean error);
	
	void onBufferProgress(boolean start, int progress);
	
	void onSeekRange(boolean timeout, int lackNetwork, int seek, int progress);
	
	void onPositionChanged(boolean error, long pos);
	
	void onDurationChanged(boolean error, long total);
	
	void onCacheChanged(boolean error, long len);
	
	void onFileLengthChanged(boolean error, long len);
	
}
