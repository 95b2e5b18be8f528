/*
 * Front-end downloader: download parses the URL and asks FetcherFactory for a fetcher that matches
 * its protocol. It copies this object's progress, lifecycle and status listeners onto that fetcher
 * and routes the response data through a ResponseForwarder to the ResponseHandler. It then hands
 * the call to that fetcher. A malformed URL throws IllegalArgumentException, while a factory
 * failure returns -1; both first store the exception in FetchError.EXCEPTION.
 */
package cn.zenrevik.mingxi.http;

import java.net.MalformedURLException;
import java.net.URL;

import cn.zenrevik.mingxi.util.Logger;

public class UrlDownloader extends BaseFetcher {

	protected BaseFetcher delegate = null;
	protected ResponseHandler responseHandler = null;

	@Override
	public final synchronized int download(String url, long begin, long end) {
		URL uri = null;
		try {
			uri = new URL(url);
		} catch (MalformedURLException e) {
			FetchError.EXCEPTION = e;
			throw new IllegalArgumentException("url not valid");
		}

		BaseFetcher fetcher = null;
		try {
			fetcher = (BaseFetcher) FetcherFactory.createFetcher(uri
					.getProtocol());
		} catch (Exception e) {
			Logger.logException(e);
			FetchError.EXCEPTION = e;
			// -1 has the same value as FetchError.UNKNOWN.
			return -1;
		}

		delegate = fetcher;

		// Listeners are copied now, so they must be set before download; setting them later does
		// not reach the delegate.
		fetcher.setProgressListener(progressListener);
		fetcher.setLifecycleListener(lifecycleListener);
		fetcher.setStatusListener(statusListener);
		fetcher.setDataListener(new ResponseForwarder(this));

		return delegate.download(url, begin, end);
	}

	@Override
	protected void setState(int state) {
	}

	public final void setResponseHandler(ResponseHandler handler) {
		responseHandler = handler;
	}
}
