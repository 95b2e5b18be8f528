// Stands in for the Weibo SDK's statuses API (update, uploadUrlText) and the Weibo server behind
// it: a post with a valid token and a new text of at most 140 characters is taken; else the
// server's error comes back as a WeiboException (21327 token expired, 20012 text too long,
// 20019 the same text twice in a row). Answers come on the main thread, as the SDK's async runner
// gives them. No network: the last text of each token is kept in memory.
package cn.zenrevik.mingxi.share.weibo;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WeiboShareClient {
	private static final Map<String, String> lastText = new HashMap<String, String>();
	private static long nextId = 1;
	private final WeiboToken token;

	public WeiboShareClient(WeiboToken token) {
		this.token = token;
	}

	/** update(status, lat, long) */
	public void shareText(String text, String lat, String lon, WeiboShareListener listener) {
		post(text, null, listener);
	}

	/** uploadUrlText(status, url, pic_id, lat, long) */
	public void shareWithImage(String text, String imageUrl, String picId, String lat, String lon,
			WeiboShareListener listener) {
		post(text, imageUrl, listener);
	}

	private void post(String text, String imageUrl, final WeiboShareListener listener) {
		final String error;
		String answer = null;
		synchronized (lastText) {
			if (token == null || !token.isSessionValid()) {
				error = error(21327, "expired_token");
			} else if (text.length() > 140) {
				error = error(20012, "Text too long, please input text less than 140 characters!");
			} else if (text.equals(lastText.get(token.token))) {
				error = error(20019, "repeat content!");
			} else {
				error = null;
				lastText.put(token.token, text);
				try {
					JSONObject status = new JSONObject().put("id", nextId++).put("text", text);
					if (imageUrl != null) {
						status.put("original_pic", imageUrl);
					}
					answer = status.toString();
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		final String response = answer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onShareError(new com.sina.weibo.sdk.a.c(error));
				} else {
					listener.onShareSuccess(response);
				}
			}
		});
	}

	private static String error(int code, String message) {
		try {
			return new JSONObject().put("error", message).put("error_code", code)
					.put("request", "/2/statuses/update.json").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
