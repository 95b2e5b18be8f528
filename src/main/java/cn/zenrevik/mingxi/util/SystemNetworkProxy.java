/*
 * AccessPointProvider that looks up the connectivity and telephony services when it is
 * constructed, but reports no proxy address.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;

import cn.zenrevik.mingxi.http.AccessPointProvider;

public class SystemNetworkProxy implements AccessPointProvider {
	private Context context;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;

	public SystemNetworkProxy(Context context) {
		this.context = context;
		connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Returns null on every call, whatever the network state, so callers get no access point from
	 * this provider.
	 */
	@Override
	public final InetSocketAddress getAccessPoint() {
		return null;
	}
}
