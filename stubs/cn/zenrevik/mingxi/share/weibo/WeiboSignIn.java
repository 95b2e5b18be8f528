// Stands in for the Weibo SDK's sign-in (OAuth2 authorize): the user is taken as signed in at once
// and gets a new token valid for one day. No network.
package cn.zenrevik.mingxi.share.weibo;

import android.content.Context;

import java.util.UUID;

public class WeiboSignIn {
	public static WeiboToken authorize(Context context) {
		return new WeiboToken(UUID.randomUUID().toString(),
				System.currentTimeMillis() + 24L * 3600 * 1000);
	}
}
