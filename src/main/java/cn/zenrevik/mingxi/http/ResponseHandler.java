/*
 * Takes a response's start, body chunks and finish status as ResponseForwarder passes them on.
 */
package cn.zenrevik.mingxi.http;

public interface ResponseHandler {
	void onFinish(int status, int totalSize);
	boolean onStart(int type, int length);
	boolean onData(byte[] data, int offset, int len);
}
