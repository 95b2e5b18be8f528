// Stands in for the WeChat SDK's BaseReq (obfuscated a): a request, with its transaction id.
package com.tencent.mm.sdk.openapi;

public class a {
	/** transaction */
	public String a;
}
