/*
 * Fetches a URL over a begin to end byte range and returns an int result.
 */
package cn.zenrevik.mingxi.http;

public interface Downloader {
	public int download(String url, long begin, long end);
}
