/*
 * Builds an HttpURLConnection for a URL string, either direct or through an HTTP proxy at the
 * given address. It adds a Range header when rangeBegin is positive, then applies the connect and
 * read timeouts. Opening is tried up to CONNECT_TRY times. The loop stops at the first connection
 * object made, and the method returns null if all three tries throw. Only the connection object is
 * made here; no network connect happens.
 */
package cn.zenrevik.mingxi.http;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import cn.zenrevik.mingxi.util.Logger;

public class HttpUtil {
	/**
	 * Milliseconds, so 15 s to connect and 30 s to read; both are non-final, so a change affects
	 * every later call.
	 */
	public static int SOCKET_CONNECT_TIMEOUT = 15000;
	public static int SOCKET_READ_TIMEOUT = 30000;
	public static final int CONNECT_TRY = 3;
	public static final byte[] CRLF = new byte[] { 13, 10 };

	public static HttpURLConnection openConnection(String urlString,
			long rangeBegin, InetSocketAddress proxy) {
		if (urlString == null) {
			throw new NullPointerException("parameter url is null!");
		}

		HttpURLConnection connection = null;
		// Each try that throws leaves connection null, so the loop tries again; the first success
		// ends it at the next pass.
		for (int i = 0; i < CONNECT_TRY; i++) {
			if (connection != null) {
				break;
			}

			try {
				URL url = new URL(urlString);
				if (proxy == null) {
					Logger.d("HttpUtil", "proxy null");
					connection = (HttpURLConnection) url.openConnection();
				} else {
					Logger.d("HttpUtil", "proxy: " + proxy);
					connection = (HttpURLConnection) url
							.openConnection(new Proxy(Proxy.Type.HTTP,
									proxy));

					connection.setDoInput(true);
				}

				// rangeBegin 1024 gives bytes=1024-, an open-ended range from that offset; zero or
				// negative sends no header.
				if (rangeBegin > 0L) {
					String range = "bytes=" + rangeBegin + "-";

					connection.setRequestProperty("RANGE", range);
				}
				connection.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
				connection.setReadTimeout(SOCKET_READ_TIMEOUT);
			} catch (Exception e) {
				// Clearing connection makes a half-set-up object count as a failed try.
				Logger.logException("HttpUtil", e);
				connection = null;
			}
		}

		return connection;
	}
}
