// Stands in for the Umeng analytics SDK's MobclickAgent: events, errors and sessions are only
// written to the log (nothing is sent), and online config answers that it holds no value ("").
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setSessionContinueMillis(long millis) {
		Log.d(TAG, "session continue " + millis);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config: none");
	}

	/** The SDK answers "" for a key it has no online value for. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onResume(Context context) {
		Log.d(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String id) {
		Log.d(TAG, "event " + id);
	}

	public static void onEvent(Context context, String id, String label) {
		Log.d(TAG, "event " + id + " - " + label);
	}

	public static void reportError(Context context, String error) {
		Log.d(TAG, "error " + error);
	}

	public static void flush(Context context) {
	}
}
