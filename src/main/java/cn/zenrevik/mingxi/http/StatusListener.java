/*
 * Takes a status and code from a fetcher, which passes itself as sender.
 */
package cn.zenrevik.mingxi.http;

public interface StatusListener {
	void onStatus(BaseFetcher sender, int status, int code);
}
