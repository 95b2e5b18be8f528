package cn.zenrevik.mingxi.data;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.stub.ContentServer;

/**
 * Robolectric keeps the app's static fields from one test to the next, while each test gets a new
 * application and data folder: the singletons that hold a database or preferences are dropped
 * here so that each test opens its own.
 */
final class DataTestSupport {

	private static final String[][] SINGLETONS = {
			{ "cn.zenrevik.mingxi.database.MusicDatabase", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.database.LocalDataStore", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.download.DownloadManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.CacheManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.PlayerManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.RecentManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.LocalMusicManager", "instance" },
			{ "cn.zenrevik.mingxi.h.net.ContentRepository", "localList" },
			{ "cn.zenrevik.mingxi.util.PreferenceUtil", "prefs", "editor" },
			{ "cn.zenrevik.mingxi.controller.DownloadServiceController", "instance", "activity",
					"binder", "listener", "taskListener" },
	};

	static void reset() throws Exception {
		for (String[] entry : SINGLETONS) {
			Class<?> c = Class.forName(entry[0]);
			for (int i = 1; i < entry.length; i++)
				set(c, entry[i], null);
		}
		set(Class.forName("cn.zenrevik.mingxi.util.PreferenceUtil"), "context",
				RuntimeEnvironment.getApplication());
		set(Class.forName("cn.zenrevik.mingxi.controller.DownloadServiceController"), "bound", false);
		cn.zenrevik.mingxi.util.AppConstants.RID = 0;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The content stand-in, reached through the JVM's proxy properties. */
	static ContentServer startServer() throws Exception {
		ContentServer server = new ContentServer();
		int port = server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	static void stopServer(ContentServer server) {
		if (server != null)
			server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Runs the main looper until the condition holds; false after the timeout. */
	static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}
}
