/*
 * Sets up process-wide state when the application starts. onCreate stores the instance for
 * getInstance, initialises AppInfo with the application context, and gives the fetcher factory a
 * network proxy built from this application. It then configures the shared image loader and builds
 * the display options that getImageOptions returns. Both static getters return null until onCreate
 * has run.
 */
package cn.zenrevik.mingxi;

import android.app.Application;

import cn.zenrevik.mingxi.http.FetcherFactory;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.SystemNetworkProxy;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用程序类
 */
public class App extends Application {

	private static DisplayImageOptions imageOptions;
	private static App instance;

	public static App getInstance() {
		return instance;
	}

	public static DisplayImageOptions getImageOptions() {
		return imageOptions;
	}

	/**
	 * 图片加载
	 */
	private void initImageLoader() {
		// Three loader threads, a memory cache of 10485760 bytes (10 MB), one cached size per
		// image in memory, and disk cache files named by an MD5 of the key.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
				.threadPriority(3).memoryCacheSize(10485760).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
		// Rows with an empty URI and rows still loading both show ic_empty, and loaded images are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_empty).showImageOnLoading(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		// Stored before the other setup calls, so any code they run can already reach the
		// application through getInstance.
		instance = this;
		AppInfo.init(getApplicationContext());
		FetcherFactory.getInstance().setSensor(new SystemNetworkProxy(this));
		initImageLoader();
	}

}
