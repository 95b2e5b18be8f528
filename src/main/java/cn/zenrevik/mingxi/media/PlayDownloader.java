package cn.zenrevik.mingxi.media;

import android.os.Handler;
import cn.zenrevik.mingxi.util.Logger;

/**
 * 缓存下载器
 * Downloads one byte range. running is the stop flag DownloadThread checks between reads, so
 * stop() takes effect after the current read returns.
 */
public class PlayDownloader {
	final String url;
	final String filePath;
	final long startOffset;
	final long endOffset;
	Handler handler;
	
	long downloadedBytes = 0L;
	volatile boolean running;
	
	public PlayDownloader(String url, String filePath, long startOffset, long endOffset, Handler callback) {
		super();
		Logger.debug("PlayDownloader", "PlayDownloader()");
		
		this.url = url;
		this.filePath = filePath;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.handler = callback;
	}
	
	public final void start() {
		running = true;
		DownloadThread downloadThread = new DownloadThread(this);
		downloadThread.start();
	}
	
	public final void stop() {
		running = false;
	}
	
}
