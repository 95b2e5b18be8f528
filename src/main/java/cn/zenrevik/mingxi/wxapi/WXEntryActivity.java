/*
 * Receives results of shares sent through WeChatShare. On creation and on every new intent it
 * passes the intent, with itself as listener, to the API object. A response then shows a toast
 * chosen by its code and closes the screen.
 */
package cn.zenrevik.mingxi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.CommonUtil;

import com.tencent.mm.sdk.openapi.a;
import com.tencent.mm.sdk.openapi.b;
import com.tencent.mm.sdk.openapi.e;
import com.tencent.mm.sdk.openapi.f;
import com.tencent.mm.sdk.openapi.n;

// 微信应用的结果返回
public class WXEntryActivity extends Activity implements f {

	private e api;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.details);

		api = n.a(this, WeChatShare.APP_ID, false);
		api.a(WeChatShare.APP_ID);
		api.a(getIntent(), this);
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that a later getIntent returns this newest intent rather than the one that
		// started the activity.
		setIntent(intent);
		api.a(intent, this);
	}

	@Override
	public final void a(a req) {

	}

	@Override
	public final void a(b resp) {
		switch (resp.a) {
		case -4:
			CommonUtil.showToast("分享失败，请稍后重试！");
			break;
		case -2:
			CommonUtil.showToast("分享取消");
			break;
		case 0:
			CommonUtil.showToast("分享成功");
			break;
		default:
			break;
		}
		// Runs for every response, including codes with no toast, so the screen never stays open
		// afterwards.
		finish();
	}
}
