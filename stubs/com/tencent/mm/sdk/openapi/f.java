// Stands in for the WeChat SDK's IWXAPIEventHandler (obfuscated f): onReq and onResp.
package com.tencent.mm.sdk.openapi;

public interface f {
	void a(a req);

	void a(b resp);
}
