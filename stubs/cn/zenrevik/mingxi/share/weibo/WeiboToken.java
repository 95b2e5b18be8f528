// Stands in for the Weibo SDK's Oauth2AccessToken: the token a sign-in gives and when it expires.
package cn.zenrevik.mingxi.share.weibo;

public class WeiboToken {
	public final String token;
	public final long expiresTime;

	public WeiboToken(String token, long expiresTime) {
		this.token = token;
		this.expiresTime = expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
