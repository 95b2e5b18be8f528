/*
 * Prepares the Robolectric phone for a test. reset must run first: it nulls by reflection the
 * static fields named in SINGLETONS and points PreferenceUtil at the current application, so
 * helpers that write preferences, such as formatChecked, write into this test's data. bindServices
 * must run before the app binds, since each bind is answered with the binder registered here.
 * startServer routes plain HTTP through a local ContentServer until stopServer clears the proxy
 * properties.
 */
package cn.zenrevik.mingxi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.media.PlayService;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * What the tests of every area need of the phone. Robolectric keeps the app's static fields from
 * one test to the next, while each test gets a new application and data folder: the singletons
 * that hold an activity, a service, a database or preferences are dropped here so that each test
 * opens its own. The phone has a mounted SD card (about 200 MB free), and a bind to the play or
 * download service hands back that service's own binder; the content stand-in is reached through
 * the JVM's proxy properties.
 */
public final class TestDevice {

	/**
	 * Each row names a class, then its static fields that reset sets to null. Classes and fields
	 * are looked up by name at run time, so a renamed class or field makes reset throw
	 * ClassNotFoundException or NoSuchFieldException. Both PlayController classes, in controller
	 * and in media, are listed.
	 */
	private static final String[][] SINGLETONS = {
			{ "cn.zenrevik.mingxi.database.MusicDatabase", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.database.LocalDataStore", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.download.DownloadManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.CacheManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.FavoriteManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.RecentManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.LocalMusicManager", "instance" },
			{ "cn.zenrevik.mingxi.h.net.ContentRepository", "localList" },
			{ "cn.zenrevik.mingxi.util.PreferenceUtil", "prefs", "editor" },
			{ "cn.zenrevik.mingxi.util.AppInfo", "config" },
			{ "cn.zenrevik.mingxi.util.ExitHelper", "instance" },
			{ "cn.zenrevik.mingxi.util.DownloadExitFlag", "instance" },
			{ "cn.zenrevik.mingxi.controller.DownloadServiceController", "instance", "activity",
					"binder", "listener", "taskListener" },
			{ "cn.zenrevik.mingxi.controller.SleepTimerController", "instance", "activity" },
			{ "cn.zenrevik.mingxi.controller.PlayController", "instance", "activity", "player",
					"progressController", "playButton", "eventListener", "controlListener" },
			{ "cn.zenrevik.mingxi.media.PlayController", "player" },
			{ "cn.zenrevik.mingxi.media.PlayQueue", "mChapterList", "mActivity", "mBubbleContext",
					"mCurBook", "mBookTitle", "mArtist" },
			{ "cn.zenrevik.mingxi.util.PlayerState", "MainActivity" },
			{ "cn.zenrevik.mingxi.bubble.BubbleService", "bubbleView" },
			{ "cn.zenrevik.mingxi.bubble.BubbleLayout", "imgBubble", "playService" },
	};

	private TestDevice() {
	}

	/** Drops the singletons; the preferences are read from this test's application. */
	public static void reset() throws Exception {
		for (String[] entry : SINGLETONS) {
			Class<?> c = Class.forName(entry[0]);
			// Starts at 1, because index 0 is the class name.
			for (int i = 1; i < entry.length; i++)
				set(c, entry[i], null);
		}
		set(PreferenceUtil.class, "context", RuntimeEnvironment.getApplication());
		// a new process: no screen of the app has opened yet
		PlayerState.isAppActivityOpened = false;
		// The controller PlayController holds these flags; a value left from an earlier test would
		// otherwise carry into this one.
		Class<?> ui = Class.forName("cn.zenrevik.mingxi.controller.PlayController");
		set(ui, "serviceBound", false);
		set(ui, "viewInitialized", false);
		set(ui, "lastAcceptedClickTime", 0L);
		set(Class.forName("cn.zenrevik.mingxi.controller.DownloadServiceController"), "bound", false);
	}

	public static void set(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField sees only fields declared on c itself, not inherited ones, and a null
		// instance works only for static fields. A boxed value such as false or 0L is unboxed into
		// a primitive field.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	public static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The numbers are block counts: 50000 free and available blocks at ShadowStatFs's
		// 4096-byte block make 204,800,000 bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** An earlier start's format check found aac playable (Robolectric's MediaPlayer plays nothing). */
	public static void formatChecked() {
		// Written through PreferenceUtil, so this must follow reset in the same test.
		PreferenceUtil.putInt("sp_support_media_new", 134217729);
		PreferenceUtil.putString("sp_support_format", "aac");
		PreferenceUtil.putString("sp_support_bitrate", "48k");
	}

	/** The play and download services, created as the system would and handed to whoever binds. */
	public static PlayService bindServices() {
		PlayService play = (PlayService) bind(PlayService.class);
		bind(DownloadService.class);
		return play;
	}

	private static Service bind(Class<? extends Service> c) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, c);
		// create runs onCreate, as the system would before the first bind.
		Service service = Robolectric.buildService(c, intent).create().get();
		// From now on a bindService with an equal intent connects to this component and receives
		// this service's own binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c),
				service.onBind(intent));
		return service;
	}

	/** The main screen as the launcher starts it, once the main looper has run what it posted. */
	public static ActivityController<InitiateFragmentActivity> startApp() {
		ActivityController<InitiateFragmentActivity> c = Robolectric
				.buildActivity(InitiateFragmentActivity.class).create().start().resume().visible();
		// Runs the tasks the screen posted while starting, so the caller sees their effect as soon
		// as this returns.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** The content stand-in, reached through the JVM's proxy properties. */
	public static ContentServer startServer() throws Exception {
		ContentServer server = new ContentServer();
		int port = server.start(0);
		// HttpURLConnection sends plain http requests through this proxy, so every host in a URL
		// reaches the server on this port; https is not covered.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return server;
	}

	public static void stopServer(ContentServer server) {
		if (server != null)
			server.stop();
		// Cleared even when server is null, so no later test routes through a stopped port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}
}
