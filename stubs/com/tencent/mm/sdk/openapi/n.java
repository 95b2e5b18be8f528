// Stands in for the WeChat SDK's WXAPIFactory (obfuscated n) and for WeChat itself: the api is
// always "installed"; a request that passes the SDK's checks is taken as sent, and WeChat's answer
// (errCode 0) comes back as WeChat gives it, by starting the app's <package>.wxapi.WXEntryActivity.
// No network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class n {
	static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static e a(final Context context, final String appId, boolean checkSignature) {
		return new e() {
			private String registered;

			@Override
			public boolean a(String id) {
				registered = id;
				return true;
			}

			@Override
			public boolean a(Intent intent, f handler) {
				if (intent == null || !intent.hasExtra(ERR_CODE)) {
					return false;
				}
				b resp = new b();
				resp.a = intent.getIntExtra(ERR_CODE, 0);
				handler.a(resp);
				return true;
			}

			@Override
			public boolean a() {
				return true;
			}

			@Override
			public boolean b() {
				return true;
			}

			@Override
			public boolean a(a req) {
				if (registered == null || !(req instanceof j) || !((j) req).checkArgs()) {
					return false;
				}
				Intent answer = new Intent();
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(ERR_CODE, 0);
				context.startActivity(answer);
				return true;
			}
		};
	}
}
