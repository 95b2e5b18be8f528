package cn.zenrevik.mingxi.content;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.media.PlayService;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * A device with a mounted SD card and a network, the content stand-in reached through the JVM's
 * proxy properties, and the app's singletons dropped between tests (Robolectric keeps static
 * fields, while each test gets a new application and data folder).
 */
final class ContentTestSupport {

	private static final String[][] SINGLETONS = {
			{ "cn.zenrevik.mingxi.database.MusicDatabase", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.database.LocalDataStore", "instance", "dbHelper" },
			{ "cn.zenrevik.mingxi.download.DownloadManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.CacheManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.PlayerManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.library.RecentManager", "instance", "database" },
			{ "cn.zenrevik.mingxi.util.PreferenceUtil", "prefs", "editor" },
			{ "cn.zenrevik.mingxi.controller.DownloadServiceController", "instance", "activity",
					"binder", "listener", "taskListener" },
	};

	static ContentServer start() throws Exception {
		for (String[] entry : SINGLETONS) {
			Class<?> c = Class.forName(entry[0]);
			for (int i = 1; i < entry.length; i++)
				set(c, entry[i], null);
		}
		set(Class.forName("cn.zenrevik.mingxi.util.PreferenceUtil"), "context", RuntimeEnvironment.getApplication());
		set(Class.forName("cn.zenrevik.mingxi.controller.DownloadServiceController"), "bound", false);
		cn.zenrevik.mingxi.util.PlayerState.SEARCH_RESULT_CLOSED = true;

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		ContentServer server = new ContentServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		return server;
	}

	static void stop(ContentServer server) {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The main screen as the launcher starts it (binds to the play and download services work). */
	static InitiateFragmentActivity startApp(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> c : java.util.Arrays.asList(PlayService.class, DownloadService.class)) {
			Intent bind = new Intent(app, c);
			Service service = Robolectric.buildService(c, bind).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(app, c), service.onBind(bind));
		}
		return Robolectric.buildActivity(InitiateFragmentActivity.class, intent).setup().get();
	}

	/** Runs the main looper (and its clock, for animations) until the condition holds; fails after ten seconds. */
	static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** The list or grid of that id in the container, once the fragment is in and the rows have loaded. */
	static AdapterView<?> loaded(final View container, final int id) throws Exception {
		until("the list " + container.getResources().getResourceEntryName(id), () -> {
			View v = container.findViewById(id);
			return v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null
					&& ((AdapterView<?>) v).getAdapter().getCount() > 0;
		});
		return (AdapterView<?>) container.findViewById(id);
	}

	/** The view of a tab's page (0 latest, 1 hottest, 2 category, 3 search), as the pager adapter tags it. */
	static View page(FragmentActivity activity, int position) {
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/** The texts of the rows of a list or grid, as its adapter draws them, each row's texts joined by "/". */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(texts(list.getAdapter().getView(i, null, (ViewGroup) list)));
		return out;
	}

	/** The texts of a view's visible TextViews, joined by "/". */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			return String.valueOf(((TextView) v).getText());
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0)
					sb.append(sb.length() > 0 ? "/" : "").append(t);
			}
		}
		return sb.toString();
	}

	static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position,
				position);
	}
}
