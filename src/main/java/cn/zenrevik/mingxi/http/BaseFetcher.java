/*
 * Abstract Downloader base that holds an int connection state and four optional listener slots,
 * all null at first. UrlDownloader copies its progress, lifecycle and status listeners onto the
 * fetcher it delegates to, and installs the data listener through the protected setter. The PS_
 * constants run from -1 to 3, from uninitialized to IO access.
 */
package cn.zenrevik.mingxi.http;

public abstract class BaseFetcher implements Downloader {
	public static final int PS_UNINITIALIZED = -1;
	public static final int PS_INITIALIZED = 0;
	public static final int PS_CONNECTING = 1;
	public static final int PS_CONNECTED = 2;
	public static final int PS_IOACCESS = 3;

	/**
	 * Starts at PS_UNINITIALIZED. The constructor moves it to PS_INITIALIZED.
	 */
	protected int state = PS_UNINITIALIZED;
	protected LifecycleListener lifecycleListener = null;
	protected DataListener dataListener = null;
	protected StatusListener statusListener = null;
	protected ProgressListener progressListener = null;

	public BaseFetcher() {
		state = PS_INITIALIZED;
	}

	/**
	 * Subclasses may override this; UrlDownloader makes it a no-op, so its own state stays
	 * PS_INITIALIZED.
	 */
	protected synchronized void setState(int state) {
		this.state = state;
	}

	public final void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public final void setLifecycleListener(LifecycleListener listener) {
		this.lifecycleListener = listener;
	}

	/**
	 * Protected, so only subclasses and this package can set the data sink; UrlDownloader sets a
	 * ResponseForwarder here.
	 */
	protected final void setDataListener(DataListener listener) {
		this.dataListener = listener;
	}

	public final void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}
}
