/*
 * Thrown by FetcherFactory.createFetcher when no AccessPointProvider has been set.
 */
package cn.zenrevik.mingxi.http;

public class NetworkSensorException extends RuntimeException {

	public NetworkSensorException() {
		super();
	}

	public NetworkSensorException(String message) {
		super(message);
	}

}
