/*
 * Reports a fetcher's progress against a length, passing the sending fetcher.
 */
package cn.zenrevik.mingxi.http;

public interface ProgressListener {
	void onProgress(BaseFetcher sender, int progress, int length);
}
