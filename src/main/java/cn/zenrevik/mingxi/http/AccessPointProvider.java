/*
 * Supplies the socket address that fetchers use as their access point.
 */
package cn.zenrevik.mingxi.http;

import java.net.InetSocketAddress;

public interface AccessPointProvider {
	static final String INVALID_ACCESS_POINT = "None";

	public InetSocketAddress getAccessPoint();
}
