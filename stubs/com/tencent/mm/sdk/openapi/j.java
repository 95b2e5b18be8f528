// Stands in for the WeChat SDK's SendMessageToWX.Req (obfuscated j): b the message, c_3 the scene
// (0 a chat, 1 the moments timeline). checkArgs is the SDK's check of a request.
package com.tencent.mm.sdk.openapi;

public class j extends a {
	public WXMediaMessage b;
	public int c_3;

	boolean checkArgs() {
		return b != null && b.checkArgs();
	}
}
