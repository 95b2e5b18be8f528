/*
 * Thrown by FetcherFactory.createFetcher for any schema other than http.
 */
package cn.zenrevik.mingxi.http;

public class UnknownSchemaException extends RuntimeException {

	public UnknownSchemaException() {
	}

	public UnknownSchemaException(String detailMessage) {
		super(detailMessage);
	}

}
