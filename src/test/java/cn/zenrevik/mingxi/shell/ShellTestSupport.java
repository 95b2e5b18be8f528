package cn.zenrevik.mingxi.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * Robolectric keeps the app's static fields from one test to the next, while each test gets a new
 * application: the singletons that hold an activity, a database or preferences are dropped and the
 * shell's flags set back, then the app starts on a phone (ShellHost) beside the content stand-in.
 */
final class ShellTestSupport {

	private static final String[][] SINGLETONS = {
			{ "cn.zenrevik.mingxi.util.PreferenceUtil", "prefs", "editor" },
			{ "cn.zenrevik.mingxi.controller.PlayController", "instance", "activity", "player" },
			{ "cn.zenrevik.mingxi.controller.DownloadServiceController", "instance", "activity",
					"binder", "listener", "taskListener" },
			{ "cn.zenrevik.mingxi.controller.SleepTimerController", "instance", "activity" },
			{ "cn.zenrevik.mingxi.database.MusicDatabase", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.database.LocalDataStore", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.download.DownloadManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.CacheManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.PlayerManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.RecentManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.util.PlayerManager", "instance" },
	};

	static ContentServer server;

	static ActivityController<InitiateFragmentActivity> launch() throws Exception {
		prepare();
		return start();
	}

	static void prepare() throws Exception {
		stop();
		for (String[] entry : SINGLETONS) {
			Class<?> c = Class.forName(entry[0]);
			for (int i = 1; i < entry.length; i++) {
				set(c, entry[i], null);
			}
		}
		set(Class.forName("cn.zenrevik.mingxi.util.PreferenceUtil"), "context", RuntimeEnvironment.getApplication());
		set(Class.forName("cn.zenrevik.mingxi.controller.PlayController"), "serviceBound", false);
		set(Class.forName("cn.zenrevik.mingxi.controller.DownloadServiceController"), "bound", false);
		PlayerState.VIEW_MENU_SHOWED = false;
		PlayerState.VIEW_PLAYING_SHOWED = false;
		PlayerState.VIEW_LIST_SHOWED = false;
		PlayerState.SUB_FILE_COUNT = 0;
		PlayerState.SLEEP_TIME_MODE = -1;
		PlayerState.SLEEP_SETS_MODE = -1;
		PlayerState.SLEEP_CUSTOM_MINS = -1;
		AppConstants.RESTART_APP = true;
		server = new ContentServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		ShellHost.prepare();
	}

	static ActivityController<InitiateFragmentActivity> start() {
		ActivityController<InitiateFragmentActivity> c = Robolectric
				.buildActivity(InitiateFragmentActivity.class).create().start().resume().visible();
		idle();
		return c;
	}

	static void stop() {
		if (server != null) {
			server.stop();
			server = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static boolean shown(InitiateFragmentActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
