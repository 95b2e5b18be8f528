/*
 * Receives the full response body that ByteArrayReceiver collects on success.
 */
package cn.zenrevik.mingxi.http;

public interface ByteArrayCallback {
	public void onBytes(byte[] data);
}
