/*
 * Saves and loads a WeiboToken as two keys, token and expiresTime, in a private SharedPreferences
 * file. The write and the read must use the same key names.
 */
package cn.zenrevik.mingxi.share;

import android.content.Context;
import android.content.SharedPreferences;

import cn.zenrevik.mingxi.share.weibo.WeiboToken;

/**
 * Keeps the Weibo token in its own preferences file.
 */
public class AuthHelper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, WeiboToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString("token", token.token);
		editor.putLong("expiresTime", token.expiresTime);
		// commit writes synchronously, so the token is stored before writeAccessToken returns to
		// share.
		editor.commit();
	}

	/**
	 * With nothing saved the token is empty, so it is not valid.
	 */
	public static WeiboToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		return new WeiboToken(pref.getString("token", ""), pref.getLong("expiresTime", 0));
	}
}
