/*
 * Static holder, filled by init from a Context, for the Android ID, the version code and name and
 * the install channel, plus the lazily built external cache tree. init reads Settings.Secure and
 * the PackageManager, storing empty strings for null values, and then rebuilds the cache config.
 * getConfig builds the config on demand, and the instance methods resolve directories through it.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import cn.zenrevik.mingxi.h.cache.CacheDirManager;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.h.cache.ExternalCacheTree;

import java.io.File;

/**
 * Device and package values sent with every request, and the app's cache directories. init fills
 * the values; until then they are empty strings and 0.
 */
public class AppInfo {
	public static String DEVICE_ID = "";
	public static String VERSION_CODE = "";
	public static String VERSION_NAME = "";
	public static int VERSION_NUM_CODE = 0;
	public static String INSTALL_SOURCE = "";
	/**
	 * The request key of this app, its package name in ASCII. CryptoUtil.encrypt applies it.
	 */
	public static final byte[] SECRET_KEY = "cn.zenrevik.mingxi".getBytes();
	/**
	 * Computed once so callers can pass the key length alongside the key.
	 */
	public static final int SECRET_KEY_LENGTH = SECRET_KEY.length;

	/** Folder under external storage that holds the cache tree; the local scan passes over its cache. */
	private static final String CACHE_ROOT = "KwTingshu";

	private static AppInfo instance = new AppInfo();
	private static CacheDirManager config;

	public static void init(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ID is stored as an empty string, so the field is never null after init.
		DEVICE_ID = androidId == null ? "" : androidId;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			VERSION_NUM_CODE = pi.versionCode;
			// Kept both as an int and as a string; a versionCode of 42 gives 42 and "42".
			VERSION_CODE = String.valueOf(pi.versionCode);
			VERSION_NAME = pi.versionName == null ? "" : pi.versionName;
			// The distribution channel the package was built for.
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// If the meta-data or the key is missing, INSTALL_SOURCE keeps its previous value.
			if (ai.metaData != null && ai.metaData.get("UMENG_CHANNEL") != null)
				INSTALL_SOURCE = String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
		} catch (PackageManager.NameNotFoundException e) {
			Logger.logException(e);
		}
		// Built again at each start, so directories are created once storage is mounted.
		config = null;
		getConfig();
	}

	public static AppInfo getInstance() {
		return instance;
	}

	/**
	 * Creates the cache tree on the first call, so the directories can be had before init runs.
	 */
	public static synchronized CacheDirManager getConfig() {
		// synchronized, so concurrent first calls build the tree and create its root only once.
		if (config == null) {
			config = new CacheDirManager(new ExternalCacheTree(CACHE_ROOT));
			config.createRootDir();
		}
		return config;
	}

	/**
	 * Path of the directory for the type; it is created again if it was removed.
	 */
	public final String getDirPath(CacheType type) {
		return getConfig().getDirPath(type);
	}

	/**
	 * Path of the directory for the type as recorded at creation, without checking that it still
	 * exists; null when the tree could not be created.
	 */
	public final String getDirectory(CacheType type) {
		File dir = getConfig().getDir(type);
		return dir == null ? null : dir.getAbsolutePath();
	}
}
