/*
 * Keeps the media tests apart from each other. reset runs stop, then TestDevice.reset, then
 * rewrites the PlayQueue and PlayerState statics and sets up a device with a card and a finished
 * format check. stop halts the last bound service's player and waits for the start threads this
 * test made. It then takes a snapshot of the live threads, so later checks ignore the older ones.
 * The other helpers register durations with ShadowMediaPlayer, build books whose files and chapter
 * lists the player can open, and poll the main looper until a condition holds.
 */
package cn.zenrevik.mingxi.media;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.library.LocalMusicManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.util.AppInfo;

/**
 * Robolectric keeps the app's static fields from one test to the next while each test gets a new
 * application: after TestDevice drops the singletons, the process-wide play state is put back to
 * its start here.
 */
final class MediaTestSupport {

	/**
	 * Set by startServices and read by stop; stop halts only a player owned by this service.
	 */
	private static PlayService lastService;

	/**
	 * The threads alive at the last stop; starting() skips these, so threads left by earlier tests
	 * cannot keep it true.
	 */
	private static Set<Thread> before = new HashSet<Thread>();

	/** The threads of a chapter's start that this test made: a later step must not meet them. */
	private static boolean starting() {
		// Matches by exact thread name; a thread with any other name never counts.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && !before.contains(t)
					&& t.getName().matches("AslRunnable|PlayRunnable|LocalPlayerThread|NetPlayerThead|PlayNetRunnable"))
				return true;
		return false;
	}

	/** Stops what a test left playing, so that the next test (of any area) starts silent. */
	static void stop() throws Exception {
		if (lastService != null)
			lastService.player.stopPlayer();
		lastService = null;
		// Waits at most 150 × 100 ms = 15 s, then goes on even if a start thread is still alive.
		for (int i = 0; i < 150 && starting(); i++)
			Thread.sleep(100);
		PlayController.player = null;
		PlayQueue.mPlaying = false;
		// The snapshot is taken last, so it includes this test's threads and the next test sees
		// only its own.
		before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	static void reset() throws Exception {
		// stop runs first, so the previous test's player is halted before TestDevice.reset drops
		// the singletons.
		stop();
		TestDevice.reset();
		PlayQueue.mErrorList = new ArrayList();
		PlayQueue.mIndex = -1;
		PlayQueue.mRid = 0;
		PlayQueue.mBookId = 0;
		PlayQueue.mType = 0;
		PlayQueue.mPlaying = false;
		// PlayerState is reached by name and written through TestDevice.set: six flags go to
		// false, mode and time to -1, and count to 0.
		Class<?> state = Class.forName("cn.zenrevik.mingxi.util.PlayerState");
		for (String flag : new String[] { "isFirstClickPlayBtn", "IS_BUBBLE_FIRST", "isAppActivityOpened",
				"VIEW_PLAYING_SHOWED", "VIEW_LIST_SHOWED", "PLAY_MOBILE_TIP" })
			TestDevice.set(state, flag, false);
		TestDevice.set(state, "SLEEP_SETS_MODE", -1);
		TestDevice.set(state, "SLEEP_SETS_COUNT", 0);
		TestDevice.set(state, "SLEEP_TIME_COUNT", -1);
		// A device with a card, whose format check found aac on an earlier start.
		TestDevice.sdCard();
		TestDevice.formatChecked();
	}

	/** The play and download services, created as the system would and handed to whoever binds. */
	static PlayService startServices() {
		lastService = TestDevice.bindServices();
		return lastService;
	}

	/** What a device's decoder finds in the file or at the URL: its length in ms. */
	static void decodable(String path, int durationMs) {
		// Keyed by the DataSource built from the path string, so the player must be given the same
		// path for the duration to apply.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/** Runs the main thread's messages until the condition holds, for at most 15 s. */
	static boolean await(Callable<Boolean> condition) throws Exception {
		// Up to 150 rounds of draining the main looper, checking, then sleeping 100 ms; a
		// condition true after the first drain returns at once.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	/**
	 * A local book as the folder scan leaves it: chapter files of 60 s each, the album list in
	 * the XML cache.
	 */
	static Book localBook(int id, int chapters) throws Exception {
		return book(id, chapters, 3);
	}

	/**
	 * Each chapter is an empty file at filesDir/<id>_<i>.mp3, registered for 60000 ms, with rid id
	 * × 100 + i; book 21 gets rids 2101 and 2102.
	 */
	static Book book(int id, int chapters, int type) throws Exception {
		Book book = new Book();
		book.tableId = id;
		book.type = type;
		book.title = "本地" + id;
		book.count = chapters;
		List<Song> songs = new ArrayList<Song>();
		for (int i = 1; i <= chapters; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), id + "_" + i + ".mp3");
			new FileOutputStream(file).close();
			decodable(file.getAbsolutePath(), 60000);
			Song song = new Song();
			song.name = "第" + i + "集";
			song.artist = "讲述人";
			song.rid = id * 100 + i;
			song.bookId = id;
			song.source = file.getAbsolutePath();
			songs.add(song);
		}
		// Type 3 goes through LocalMusicManager; any other type gets a hand-written list in the
		// XML cache, stored under the book's cache key.
		if (type == 3) {
			LocalMusicManager.writeAlbumXml(book, songs);
		} else {
			// The list as the album request caches it, with the chapters' durations in seconds.
			StringBuilder xml = new StringBuilder("<root><section total=\"" + chapters + "\">");
			for (Song song : songs)
				xml.append("<music name=\"" + song.name + "\" artist=\"" + song.artist + "\" rid=\"" + song.rid
						+ "\" duration=\"60\"/>");
			File file = new File(AppInfo.getInstance().getDirPath(CacheType.XML), book.getCacheKey() + ".xml");
			FileOutputStream out = new FileOutputStream(file);
			out.write(xml.append("</section></root>").toString().getBytes("UTF-8"));
			out.close();
		}
		return book;
	}

	/** Where the playing MediaPlayer reads from. */
	static DataSource source() throws Exception {
		// Reads SystemNetPlayer's private field player by reflection; if PlayController.player is
		// not a SystemNetPlayer, the get throws.
		Field f = SystemNetPlayer.class.getDeclaredField("player");
		f.setAccessible(true);
		return shadowOf((MediaPlayer) f.get(PlayController.player)).getDataSource();
	}

	static boolean playing() {
		// Stays false while any start thread made in this test is alive, so whatever is read
		// afterwards has settled.
		return PlayController.player != null && PlayController.player.isPlaying() && !starting();
	}
}
