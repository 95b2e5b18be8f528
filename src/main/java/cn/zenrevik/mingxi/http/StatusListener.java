package cn.zenrevik.mingxi.http;

/**
 * Stored in BaseFetcher.progressListener and set through setProgressListener.
 */
public interface StatusListener {
	void onStatus(BaseFetcher sender, int status, int code);
}
