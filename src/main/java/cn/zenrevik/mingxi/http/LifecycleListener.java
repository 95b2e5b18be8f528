/*
 * Told when a fetcher starts and ends, with that fetcher as sender.
 */
package cn.zenrevik.mingxi.http;

public interface LifecycleListener {
	void onStart(BaseFetcher sender);
	void onEnd(BaseFetcher sender);
}
