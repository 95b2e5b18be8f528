/*
 * Pairs an HttpURLConnection and its status code with the HttpFetcher that owns them.
 */
package cn.zenrevik.mingxi.http;

import java.net.HttpURLConnection;

/*package*/ class ConnectionHolder {
	public HttpURLConnection connection;
	public int statusCode;

	final HttpFetcher owner;
	ConnectionHolder(HttpFetcher owner) {
		this.owner = owner;
	}
}
