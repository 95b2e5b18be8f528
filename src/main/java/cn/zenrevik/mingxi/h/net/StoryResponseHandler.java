/*
 * Hands a complete response body to the owning StoryHttpService's parseResponse and stores the
 * outcome in its result.
 */
package cn.zenrevik.mingxi.h.net;

import cn.zenrevik.mingxi.http.ByteArrayCallback;
import cn.zenrevik.mingxi.http.FetchError;

public class StoryResponseHandler implements ByteArrayCallback {
	final StoryHttpService owner;
	private String url;

	public StoryResponseHandler(StoryHttpService holder, String url) {
		this.owner = holder;
		this.url = url;
	}

	@Override
	public final void onBytes(byte[] buf) {
		try {
			this.owner.result = this.owner.parseResponse(buf, url);
		} catch (Exception localException) {
			localException.printStackTrace();
			// On failure the result created before the request is kept and marked.
			this.owner.result.connResult = FetchError.UNCOMPRESS_ERROR;
		}
	}

}
