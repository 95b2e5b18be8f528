/*
 * Runs one HTTP download and reports it through the listeners inherited from BaseFetcher. download
 * wraps fetch: it signals the lifecycle start, then lets fetch connect and stream into the data
 * listener while counting bytes. Afterwards it always disconnects, passes the status and byte
 * total to onFinish, sets the state back to PS_INITIALIZED and signals the lifecycle end. fetch
 * steps the state through PS_CONNECTING, PS_CONNECTED and PS_IOACCESS and returns at the first
 * failure or cancel.
 */
package cn.zenrevik.mingxi.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The fetcher for http URLs. A GET through HttpUtil.openConnection, over the sensor's access point
 * when it gives one; the body goes to the data listener in chunks. download returns
 * FetchError.SUCCESS, a negative FetchError code, or an HTTP status other than 200, 206 and 404.
 */
class HttpFetcher extends BaseFetcher {
	private final FetcherFactory factory;

	HttpFetcher(FetcherFactory factory) {
		this.factory = factory;
	}

	@Override
	public int download(String url, long begin, long end) {
		if (lifecycleListener != null) {
			lifecycleListener.onStart(this);
		}
		ConnectionHolder holder = new ConnectionHolder(this);
		// A one-element array lets fetch report the bytes it read even when it returns early with
		// an error or a cancel.
		int[] total = new int[1];
		int status = fetch(holder, url, begin, total);
		// holder outlives fetch, so the connection is closed here whichever way fetch returned.
		if (holder.connection != null) {
			holder.connection.disconnect();
		}
		if (dataListener != null) {
			dataListener.onFinish(status, total[0]);
		}
		setState(PS_INITIALIZED);
		if (lifecycleListener != null) {
			lifecycleListener.onEnd(this);
		}
		return status;
	}

	private int fetch(ConnectionHolder holder, String url, long begin, int[] total) {
		InetSocketAddress accessPoint = factory.getSensor().getAccessPoint();
		// When the sensor's access point carries the sentinel host, nothing is opened and no state
		// change happens.
		if ((accessPoint != null)
				&& AccessPointProvider.INVALID_ACCESS_POINT.equals(accessPoint.getHostString())) {
			return FetchError.NO_AVALIABLE_NETWORK_BEFORE_CONN;
		}

		holder.connection = HttpUtil.openConnection(url, begin, accessPoint);
		if (holder.connection == null) {
			return FetchError.OPEN_CONN_ERROR;
		}

		setState(PS_CONNECTING);
		try {
			holder.connection.connect();
			holder.statusCode = holder.connection.getResponseCode();
		} catch (SocketTimeoutException e) {
			FetchError.EXCEPTION = e;
			return FetchError.CONNECT_TIMEOUT_FOR_CONN;
		} catch (UnknownHostException e) {
			FetchError.EXCEPTION = e;
			return FetchError.HOST_NAME_RESOLVE_ERROR;
		} catch (IOException e) {
			FetchError.EXCEPTION = e;
			return FetchError.CONNECT_ERROR;
		}
		setState(PS_CONNECTED);
		if (statusListener != null) {
			statusListener.onStatus(this, PS_CONNECTED, holder.statusCode);
		}

		// For example, a 500 makes fetch and download return 500, after the status listener has
		// already been told of it.
		if (holder.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
			return FetchError.NOT_FOUND_404;
		}
		if ((holder.statusCode != HttpURLConnection.HTTP_OK)
				&& (holder.statusCode != HttpURLConnection.HTTP_PARTIAL)) {
			return holder.statusCode;
		}

		// This is -1 when the server sends no length. It is passed unchanged to onStart and
		// onProgress.
		int length = holder.connection.getContentLength();
		if ((dataListener != null)
				&& !dataListener.onStart(holder.connection.getContentType(), holder.statusCode, length)) {
			return FetchError.CANCEL;
		}

		setState(PS_IOACCESS);
		try {
			InputStream in = holder.connection.getInputStream();
			try {
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					total[0] += n;
					// When onData returns false, reading stops mid-stream; total already includes
					// that chunk, so onFinish sees it.
					if ((dataListener != null) && !dataListener.onData(buf, 0, n)) {
						return FetchError.CANCEL;
					}
					if (progressListener != null) {
						progressListener.onProgress(this, total[0], length);
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			FetchError.EXCEPTION = e;
			return FetchError.CONNECT_TIMEOUT_FOR_IO_ERROR;
		}
		return FetchError.SUCCESS;
	}
}
