/*
 * Lazy singleton that holds the AccessPointProvider and makes fetchers by URL schema.
 * createFetcher needs a non-empty schema and a provider set earlier through
 * getInstance().setSensor. It returns an HttpFetcher for http in any letter case and throws
 * UnknownSchemaException for anything else.
 */
package cn.zenrevik.mingxi.http;

public class FetcherFactory {
	private AccessPointProvider sensor = null;

	private static FetcherFactory instance = null;

	private FetcherFactory() {
	}

	public static Downloader createFetcher(String schema) {
		if ((schema == null) || (schema.length() == 0)) {
			throw new IllegalArgumentException("no specify schema");
		}
		
		// Calling getInstance here also makes sure instance is non-null before it is passed to
		// HttpFetcher below.
		if (FetcherFactory.getInstance().getSensor() == null) {
			throw new NetworkSensorException("context lack of network sensor");
		}

		// Case-insensitive, so HTTP matches, but https does not and falls through to the throw.
		if ("http".equalsIgnoreCase(schema))
			return new HttpFetcher(instance);

		throw new UnknownSchemaException("unknown schema: " + schema);
	}

	public static final synchronized FetcherFactory getInstance() {
		if (instance == null) {
			instance = new FetcherFactory();
		}
		return instance;
	}

	public AccessPointProvider getSensor() {
		return sensor;
	}

	public void setSensor(AccessPointProvider sensor) {
		this.sensor = sensor;
	}
}
