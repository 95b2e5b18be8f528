// Stands in for the Umeng analytics SDK's obfuscated class that LocalFragment calls with the
// page's context (a page view); it is only written to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class a_2 {
	public static void c(Context context) {
		Log.d("MobclickAgent", "page " + context.getClass().getSimpleName());
	}
}
