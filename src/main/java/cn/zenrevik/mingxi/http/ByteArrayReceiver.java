/*
 * Collects a response body in memory and hands it to a callback. onStart opens a fresh buffer,
 * onData appends each chunk to it, and onFinish closes it and passes the bytes on. The bytes go on
 * only when the status is FetchError.SUCCESS and a callback is set; after that the buffer is
 * dropped.
 */
package cn.zenrevik.mingxi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrayReceiver extends DefaultResponseHandler {

	private ByteArrayOutputStream buffer;
	private ByteArrayCallback callback;

	public ByteArrayReceiver() {
		this(null);
	}

	public ByteArrayReceiver(ByteArrayCallback callback) {
		super();
		this.buffer = null;
		this.callback = null;
		setCallback(callback);
	}

	public void setCallback(ByteArrayCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onStart(int type, int length) {
		// A new buffer on each start discards any earlier body; 2048 is only the starting capacity
		// and it grows as needed.
		buffer = new ByteArrayOutputStream(2048);

		return true;
	}

	@Override
	public boolean onData(byte[] data, int offset, int len) {
		// Chunks that arrive before onStart, or after onFinish, are dropped.
		if (buffer != null) {
			buffer.write(data, offset, len);
		}

		return true;
	}

	@Override
	public void onFinish(int status, int totalSize) {
		// A finish with no start, or a second finish, does nothing.
		if (buffer == null) {
			return;
		}

		try {
			buffer.close();
		} catch (IOException e) {
			return;
		}

		if ((status == FetchError.SUCCESS) && (callback != null)) {
			byte[] data = buffer.toByteArray();
			try {
				callback.onBytes(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		buffer = null;
	}
}
