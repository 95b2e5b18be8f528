// Stands in for the WeChat SDK's IWXAPI (obfuscated e): registerApp, handleIntent,
// isWXAppInstalled, isWXAppSupportAPI and sendReq.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface e {
	/** registerApp */
	boolean a(String appId);

	/** handleIntent: hands a WeChat answer in the intent to the handler; false if it holds none. */
	boolean a(Intent intent, f handler);

	/** isWXAppInstalled */
	boolean a();

	/** isWXAppSupportAPI */
	boolean b();

	/** sendReq: false when the request does not pass the SDK's checks. */
	boolean a(a req);
}
