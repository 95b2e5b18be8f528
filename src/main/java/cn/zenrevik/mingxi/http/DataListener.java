/*
 * Receives a fetcher's response in turn: a start with type, code and length, then data chunks,
 * then a finish.
 */
package cn.zenrevik.mingxi.http;

public interface DataListener {
	void onFinish(int status, int totalBytes);
	boolean onStart(String contentType, int responseCode, int contentLength);
	boolean onData(byte[] data, int offset, int length);
}
