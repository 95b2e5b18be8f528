// Stands in for the WeChat SDK's BaseResp (obfuscated b): the answer WeChat sends back to
// WXEntryActivity. a is errCode (0 sent, -2 cancelled, -4 denied).
package com.tencent.mm.sdk.openapi;

public class b {
	public int a;
}
