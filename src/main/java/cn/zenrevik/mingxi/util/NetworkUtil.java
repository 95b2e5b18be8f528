/*
 * Reports connectivity from ConnectivityManager's active network; every question goes through
 * getActiveNetwork, whose null, from no context, no service or no active network, each caller
 * reads as offline.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.zenrevik.mingxi.App;

/**
 * Answers from ConnectivityManager's active network. The calls without a context use the App.
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * True while the active network is connected.
	 */
	public static boolean isConnected() {
		NetworkInfo info = getActiveNetwork(App.getInstance());
		// A network that is present but not connected, such as one still connecting, also answers
		// false.
		return info != null && info.isConnected();
	}

	/**
	 * Same answer as isConnected, under another name.
	 */
	public static boolean isNetworkAvailable() {
		return isConnected();
	}

	public static boolean isNetworkConnected() {
		return isConnected();
	}

	/**
	 * The active network's type name, such as "WIFI" or "MOBILE"; "" with no active network.
	 */
	public static String getNetworkTypeName() {
		NetworkInfo info = getActiveNetwork(App.getInstance());
		// Empty rather than null when nothing is active.
		return info == null ? "" : info.getTypeName();
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Wi-Fi or any other connected type answers false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
