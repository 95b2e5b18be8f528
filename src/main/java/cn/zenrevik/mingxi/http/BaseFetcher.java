package cn.zenrevik.mingxi.http;

public abstract class BaseFetcher implements Downloader {
	public static final int PS_UNINITLIZED = -1;
	public static final int PS_INITILIZED = 0;
	public static final int PS_CONNECTING = 1;
	public static final int PS_CONNECTED = 2;
	public static final int PS_IOACCESS = 3;

	/**
	 * Starts at PS_UNINITLIZED. The constructor moves it to PS_INITILIZED.
	 */
	protected int state = PS_UNINITLIZED;
	protected LifecycleListener lifecycleListener = null;
	protected DataListener dataListener = null;
	protected StatusListener statusListener = null;
	protected ProgressListener progressListener = null;

	public BaseFetcher() {
		state = PS_INITILIZED;
	}

	protected synchronized void setState(int state) {
		this.state = state;
	}

	public final void setProgressListener(ProgressListener listener) {
		this.progressListener = listener;
	}

	public final void setLifecycleListener(LifecycleListener listener) {
		this.lifecycleListener = listener;
	}

	protected final void setDataListener(DataListener listener) {
		this.dataListener = listener;
	}

	public final void setStatusListener(StatusListener listener) {
		this.statusListener = listener;
	}
}
