/*
 * Takes the main activity from PlayerState and reads the stored token through it. It signs in and
 * saves a new token only when the stored one is not valid, then starts SinaShareFragment with
 * imgUrl as an extra.
 */
package cn.zenrevik.mingxi.share;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.zenrevik.mingxi.fragment.SinaShareFragment;
import cn.zenrevik.mingxi.share.weibo.WeiboSignIn;
import cn.zenrevik.mingxi.share.weibo.WeiboToken;
import cn.zenrevik.mingxi.util.PlayerState;

/**
 * Shares to Weibo: signs in when no valid token is saved, then opens the Weibo page with the
 * cover image.
 */
public class ShareHelper {

	public void share(String imageUrl) {
		FragmentActivity activity = PlayerState.MainActivity;
		WeiboToken token = AuthHelper.readAccessToken(activity);
		if (!token.isSessionValid()) {
			token = WeiboSignIn.authorize(activity);
			// Saved at once, so the next share finds this token instead of signing in again.
			AuthHelper.writeAccessToken(activity, token);
		}
		Intent intent = new Intent(activity, SinaShareFragment.class);
		intent.putExtra("imgUrl", imageUrl);
		activity.startActivity(intent);
	}
}
