package cn.zenrevik.mingxi.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.download.DownloadService;
import cn.zenrevik.mingxi.h.net.AlbumListListener;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.h.net.DetailListener;
import cn.zenrevik.mingxi.h.net.FavoriteListener;
import cn.zenrevik.mingxi.media.PlayService;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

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
		AppConstants.RID = 0;
		PlayerState.VIEW_MENU_SHOWED = false;
		PlayerState.SUB_FILE_COUNT = 0;
		AppConstants.SUPPORT_FORMAT = "aac";
		AppConstants.SUPPORT_BITRATE = "48k";
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * The app started as on a phone with an SD card, on which an earlier start's format check
	 * found aac playable (Robolectric's MediaPlayer plays nothing): a bind to the play or download
	 * service hands back that service's own binder.
	 */
	static InitiateFragmentActivity startApp() throws Exception {
		PreferenceUtil.putInt("sp_support_media_new", 134217729);
		PreferenceUtil.putString("sp_support_format", "aac");
		PreferenceUtil.putString("sp_support_bitrate", "48k");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Application app = RuntimeEnvironment.getApplication();
		for (Class<? extends Service> c : Arrays.asList(PlayService.class, DownloadService.class)) {
			Intent intent = new Intent(app, c);
			Service service = Robolectric.buildService(c, intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
					new ComponentName(app, c), service.onBind(intent));
		}
		InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class)
				.create().start().resume().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A tap on a view, then the main looper runs what it posted. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The screens take a tap only a second or two after the last one, as a person taps. */
	static void later(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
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

	/** The chapters of a book, fetched and cached as its book page loads them. */
	static void loadChapters(Book book) throws Exception {
		final boolean[] loaded = new boolean[1];
		new ContentRepository().loadAlbumAsync(book, new AlbumListListener() {
			public void onAlbumsLoaded(List chapters) {
				loaded[0] = chapters != null;
			}
		});
		assertTrue(idleUntil(() -> loaded[0], 10000));
	}

	static Book book(int id, String title) {
		Book book = new Book();
		book.tableId = id;
		book.title = title;
		book.type = 2;
		return book;
	}

	static Song chapter(int bookId, int rid, String name) {
		Song song = new Song();
		song.bookId = bookId;
		song.rid = rid;
		song.name = name;
		song.artist = "李青松";
		song.duration = 1500;
		return song;
	}

	static final FavoriteListener IGNORED = new FavoriteListener() {
		public void onFavoriteChanged(boolean ok) {
		}
	};

	static final DetailListener NO_DETAILS = new DetailListener() {
		public void onDetailLoaded(DownloadTask task) {
		}

		public void onDetailStatus(boolean ok) {
		}
	};

	/** What the book page, the playing panel and the downloads screen send the download service. */
	static void broadcast(String action, int tid, int rid) {
		Intent intent = new Intent(action);
		intent.putExtra("tid", tid);
		intent.putExtra("rid", rid);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	static int status(int rid) {
		return DownloadManager.getInstance().getTask(rid).status;
	}

	static boolean finished(int... rids) {
		for (int rid : rids)
			if (status(rid) != 2)
				return false;
		return true;
	}
}
