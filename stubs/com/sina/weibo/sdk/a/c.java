// Stands in for the Weibo SDK's WeiboException (obfuscated com.sina.weibo.sdk.a.c): its message is
// the server's error answer in JSON, e.g. {"error":"repeat content!","error_code":20019,...}.
package com.sina.weibo.sdk.a;

public class c extends RuntimeException {
	public c(String message) {
		super(message);
	}
}
