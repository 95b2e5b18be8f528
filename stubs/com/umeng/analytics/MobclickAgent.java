// Stands in for the Umeng analytics SDK's MobclickAgent: events, errors and sessions are only
// written to the log (nothing is sent). Online config answers from the values the app's owner sets
// online, here the key=value file stubs/umeng-online-config.properties (or the file the system
// property umeng.onlineConfig names), read on each call; a key the file lacks answers "".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void setSessionContinueMillis(long millis) {
		Log.d(TAG, "session continue " + millis);
	}

	/**
	 * Only logs here; the SDK fetches the online values from its server at this call.
	 */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config: " + configFile());
	}

	private static String configFile() {
		return System.getProperty("umeng.onlineConfig", "stubs/umeng-online-config.properties");
	}

	/** The SDK answers "" for a key it has no online value for. */
	public static String getConfigParams(Context context, String key) {
		Properties values = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(configFile()), StandardCharsets.UTF_8)) {
			values.load(in);
		} catch (IOException e) {
			Log.d(TAG, "online config: " + e);
		}
		return values.getProperty(key, "");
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

	/**
	 * Empty here; the SDK's flush sends the events and sessions it has cached.
	 */
	public static void flush(Context context) {
	}
}
