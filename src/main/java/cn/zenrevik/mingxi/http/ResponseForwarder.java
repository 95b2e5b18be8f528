/*
 * Adapts the DataListener calls that UrlDownloader installs on its delegate to the owner's
 * ResponseHandler. Each call reads owner.responseHandler at that moment, so a handler set after
 * the download starts still gets later calls. When there is no handler, start and data calls
 * return true.
 */
package cn.zenrevik.mingxi.http;

/*package*/ class ResponseForwarder implements DataListener {
	final UrlDownloader owner;
	ResponseForwarder(UrlDownloader owner) {
		this.owner = owner;
	}

	@Override
	public void onFinish(int status, int totalBytes) {
		if (owner.responseHandler != null) {
			owner.responseHandler.onFinish(status, totalBytes);
		}
	}

	@Override
	public boolean onStart(String contentType, int responseCode,
			int contentLength) {
		boolean alright = true;
		if (owner.responseHandler != null) {
			// The HTTP response code goes into ResponseHandler's type parameter; the content type
			// is not passed on.
			alright = owner.responseHandler.onStart(responseCode,
					contentLength);
		}
		return alright;
	}

	@Override
	public boolean onData(byte[] data, int offset, int length) {
		boolean alright = true;
		if (owner.responseHandler != null) {
			alright = owner.responseHandler.onData(data, offset, length);
		}
		return alright;
	}
}
