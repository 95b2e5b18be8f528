/*
 * Shared setup for data-area tests. Before each test a subclass gets a reset device, a running
 * ContentServer and the started InitiateFragmentActivity; the server is stopped after the test.
 * The static helpers tap views, run the main looper, build Book and Song values, send the download
 * service its broadcasts and read DownloadManager task states. DataStoreTest calls reset() alone,
 * without the screens. Work posted to the main looper runs only when a helper idles it, so every
 * action is followed by an idle or an idleUntil poll.
 */
package cn.zenrevik.mingxi.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.h.net.ChapterListListener;
import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.h.net.DetailListener;
import cn.zenrevik.mingxi.h.net.TasksAddedListener;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * The data area's flags set back after TestDevice's reset, and its screens started on a phone with
 * an SD card: each test of a subclass starts on the main screen beside the content stand-in.
 */
public abstract class DataTestSupport {

	protected ContentServer server;
	protected InitiateFragmentActivity activity;

	@Before
	public void startScreens() throws Exception {
		// reset() runs before the server and the app start, so both see the cleared flags.
		reset();
		server = TestDevice.startServer();
		activity = startApp();
	}

	@After
	public void stopScreens() {
		TestDevice.stopServer(server);
	}

	static void reset() throws Exception {
		// TestDevice.reset() goes first so that it cannot undo the app flags set below it.
		TestDevice.reset();
		AppConstants.RID = 0;
		PlayerState.VIEW_MENU_SHOWED = false;
		PlayerState.SUB_FILE_COUNT = 0;
		AppConstants.SUPPORT_FORMAT = "aac";
		AppConstants.SUPPORT_BITRATE = "48k";
	}

	/** The app started on a phone with an SD card, where an earlier start's format check found aac. */
	static InitiateFragmentActivity startApp() throws Exception {
		// The format flag, the SD card and the bound services are set up before
		// TestDevice.startApp(), so the start sees them.
		TestDevice.formatChecked();
		TestDevice.sdCard();
		TestDevice.bindServices();
		return TestDevice.startApp().get();
	}

	/** A tap on a view, then the main looper runs what it posted. */
	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickRow(AbsListView list, int position) {
		// A fresh row view is built from the adapter instead of taken from the laid-out list, so
		// the row need not be on screen; the position also serves as the item id.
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

	/** Runs the main looper until the condition holds; false after the timeout. */
	static boolean idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		// Polls every 20 ms against the wall clock. The last check after the deadline lets a
		// condition that became true during the final sleep still count.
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
		// A one-element array lets the anonymous listener set a flag that the enclosing method
		// reads.
		final boolean[] loaded = new boolean[1];
		new ContentRepository().loadAlbumAsync(book, new ChapterListListener() {
			public void onChaptersLoaded(List chapters) {
				// Null chapters leave the flag false, so the assertion fails after its 10 s wait
				// instead of passing on an empty load.
				loaded[0] = chapters != null;
			}
		});
		// The listener is called on the main looper, so it can fire only while idleUntil idles it.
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

	/**
	 * No-op listeners for calls that require one when the test checks the result some other way.
	 */
	static final TasksAddedListener IGNORED = new TasksAddedListener() {
		public void onTasksAdded(boolean ok) {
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
		// The download service reads the ids from int extras named tid and rid.
		intent.putExtra("tid", tid);
		intent.putExtra("rid", rid);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
	}

	static int status(int rid) {
		return DownloadManager.getInstance().getTask(rid).status;
	}

	static boolean finished(int... rids) {
		// True only when every given rid's task has status 2, the status a fully loaded task has
		// in DataStoreTest; with no rids it returns true.
		for (int rid : rids)
			if (status(rid) != 2)
				return false;
		return true;
	}
}
