package cn.zenrevik.mingxi.http;

public interface ProgressListener {
	/**
	 * Stored in BaseFetcher.statusListener and set through setStatusListener.
	 */
	void onProgress(BaseFetcher sender, int progress, int length);
}
