/*
 * A ResponseHandler that does nothing, accepting every start and chunk by returning true;
 * subclasses override only what they need.
 */
package cn.zenrevik.mingxi.http;

public class DefaultResponseHandler implements ResponseHandler {

	@Override
	public void onFinish(int status, int totalSize) {
	}

	@Override
	public boolean onStart(int type, int length) {
		return true;
	}

	@Override
	public boolean onData(byte[] data, int offset, int len) {
		return true;
	}

}
