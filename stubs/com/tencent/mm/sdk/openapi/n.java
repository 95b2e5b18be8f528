// Stands in for the WeChat SDK's WXAPIFactory (obfuscated n) and for WeChat itself: WeChat is
// installed when the package manager knows its package, com.tencent.mm, and then supports the API
// (without it the SDK reads API level 0); a request that passes the SDK's checks while WeChat is
// installed is taken as sent, and WeChat's answer (errCode 0) comes back as WeChat gives it, by
// starting the app's <package>.wxapi.WXEntryActivity. No network.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class n {
	static final String ERR_CODE = "_wxapi_baseresp_errcode";

	public static e a(final Context context, final String appId, boolean checkSignature) {
		return new e() {
			private String registered;

			// Always true here, with checkSignature ignored; the SDK's registerApp, with
			// checkSignature set, gives false unless WeChat passes its signature check.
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
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean b() {
				return a();
			}

			@Override
			public boolean a(a req) {
				if (registered == null || !a() || !(req instanceof j) || !((j) req).checkArgs()) {
					return false;
				}
				Intent answer = new Intent();
				answer.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Only errCode comes back; WeChat's answer also returns the request's transaction.
				answer.putExtra(ERR_CODE, 0);
				context.startActivity(answer);
				return true;
			}
		};
	}
}
