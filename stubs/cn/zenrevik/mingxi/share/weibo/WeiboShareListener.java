// Stands in for the Weibo SDK's RequestListener: the answer to a post.
package cn.zenrevik.mingxi.share.weibo;

public interface WeiboShareListener {
	/** The posted status, as the server's JSON. */
	void onShareSuccess(String response);

	void onShareError(com.sina.weibo.sdk.a.c e);
}
