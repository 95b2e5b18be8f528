/*
 * Runs the whole app against ContentServer, opening the book page of album 7 and then tapping a
 * chapter or the play button. The tests check the link request, the cache file and its
 * DownloadTask, the playing screen, the notification and the saved history record. setUp resets
 * static state, then starts the server, then the services, and only then builds the visible
 * activity, because the book page uses both. tearDown stops the services before the server. Every
 * wait goes through MediaTestSupport.await.
 */
package cn.zenrevik.mingxi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * The started app with its services, against the content stand-in: a book page of album 7
 * (三国演义, chapters 1001-1004 of 1500, 1480, 1525 and 1490 s).
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAppTest {
	private ContentServer server;
	private InitiateFragmentActivity activity;

	@Before
	public void setUp() throws Exception {
		MediaTestSupport.reset();
		server = TestDevice.startServer();
		MediaTestSupport.startServices();
		activity = Robolectric.buildActivity(InitiateFragmentActivity.class).create().start().resume().visible().get();
	}

	@After
	public void tearDown() throws Exception {
		MediaTestSupport.stop();
		TestDevice.stopServer(server);
	}

	/**
	 * Opens BookFragment for album 7, switches to its episode list and waits until all four
	 * chapters are in the adapter and at least one row is laid out. The tests click getChildAt(0),
	 * which is null before layout.
	 */
	private ListView openBookPage() throws Exception {
		Book book = new Book();
		book.tableId = 7;
		book.type = 2;
		book.title = "三国演义";
		book.count = 4;
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_container, new BookFragment(book)).commit();
		MediaTestSupport.await(() -> activity.findViewById(R.id.episode_btn) != null);
		activity.findViewById(R.id.episode_btn).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.episode);
		assertTrue(MediaTestSupport.await(() -> list.getAdapter().getCount() == 4 && list.getChildCount() > 0));
		return list;
	}

	@Test
	public void tapChapterFetchesCachesPlaysAndKeepsRecord() throws Exception {
		ListView list = openBookPage();
		// The path where rid 1001 is cached in aac, worked out by the app's own helper so the test
		// can check the file afterwards.
		final String cache = CommonUtil.getCachePath("1001", "aac");
		// The stand-in serves a 20 s clip of the 25 min chapter.
		MediaTestSupport.decodable(cache, 20000);
		// Taps the first row, chapter 1001.
		list.performItemClick(list.getChildAt(0), 0, 0);

		assertTrue(MediaTestSupport.await(MediaTestSupport::playing));
		boolean linkAsked = false;
		// Looks through every request the server logged for the link call, which has type
		// convert_url2 and rid 1001.
		for (Map<String, String> request : server.requests())
			linkAsked |= "convert_url2".equals(request.get("type")) && "1001".equals(request.get("rid"));
		assertTrue(linkAsked);
		assertTrue(new File(cache).length() > 0);
		// The cached file's length must equal the task's downLength, so CacheManager's record
		// matches exactly what was written.
		assertEquals(new File(cache).length(), CacheManager.getInstance().getDownloadTask(1001).downLength);
		// The clock shows the chapter's listed length of 1500 s, not the length of the served
		// clip.
		assertEquals("25:00", ((TextView) activity.findViewById(R.id.total_time)).getText().toString());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reads the text line of the playback notification; startsWith allows more text after the
		// chapter name.
		String shown = String.valueOf(shadowOf(nm).getNotification(67329).extras.getCharSequence("android.text"));
		assertTrue(shown, shown.startsWith("第001回 宴桃园豪杰三结义"));
		// The history keeps the rid, 1001, in chapterIndex.
		assertEquals(1001, RecentManager.getInstance().getRecent(1001).chapterIndex);
	}

	@Test
	public void chapterWhoseLinkFailedPlaysWhenTappedAgain() throws Exception {
		ListView list = openBookPage();
		MediaTestSupport.decodable(CommonUtil.getCachePath("1001", "aac"), 20000);
		// The proxy port is read before the stop so that the restarted server listens where the
		// app's requests still go.
		int port = Integer.parseInt(System.getProperty("http.proxyPort"));
		// With the server down, the link request fails and the app shows TIP_TIMEOUT.
		server.stop();
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(MediaTestSupport.await(() -> AppConstants.TIP_TIMEOUT.equals(ShadowToast.getTextOfLatestToast())));

		// The server is back; the list takes a tap 2 s after the last one.
		server.start(port);
		// 2.1 s is past the 2 s gap the list requires between taps, so the second tap is not
		// dropped.
		Thread.sleep(2100);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(MediaTestSupport.await(MediaTestSupport::playing));
	}

	@Test
	public void playBookResumesAtTheChapterAndPositionOfItsRecord() throws Exception {
		// A saved record for book 7 that holds rid 1002 in chapterIndex, its place 1 in
		// chapterTotal and 12000 ms in mode.
		ChapterBook record = new ChapterBook();
		record.tableId = 7;
		record.type = 2;
		record.title = "三国演义";
		record.count = 4;
		record.chapterIndex = 1002;
		record.chapterTotal = 1;
		record.mode = 12000;
		RecentManager.getInstance().addRecent(record);
		openBookPage();
		MediaTestSupport.decodable(CommonUtil.getCachePath("1002", "aac"), 20000);
		activity.findViewById(R.id.play).performClick();

		// Resuming must land on rid 1002, be playing, and be at or past the saved 12 s.
		assertTrue(MediaTestSupport.await(() -> PlayQueue.mRid == 1002 && MediaTestSupport.playing()
				&& PlayController.player.getCurrentPosition() >= 12000));
		assertEquals(1, PlayQueue.mIndex);
	}

	@Test
	public void downloadOnThePlayingPageTakesItsChapterWhileALongerBookIsAtAFartherChapter() throws Exception {
		// Another book plays at index 4, which is past the last index, 3, of book 7's four
		// chapters.
		PlayLauncher.playChapter(MediaTestSupport.localBook(71, 5), 4, activity, new PlaySource());
		assertTrue(MediaTestSupport.await(() -> PlayQueue.mIndex == 4 && MediaTestSupport.playing()));
		// A record without a saved chapter, as the old store's import leaves it: the page's play
		// leaves the session as it is.
		ChapterBook record = new ChapterBook();
		record.tableId = 7;
		record.type = 2;
		record.chapterIndex = 1001;
		// chapterTotal -1 marks a record that has no saved chapter.
		record.chapterTotal = -1;
		RecentManager.getInstance().addRecent(record);
		openBookPage();
		activity.findViewById(R.id.play).performClick();
		assertTrue(MediaTestSupport.await(() -> activity.findViewById(R.id.downLoad) != null));
		activity.findViewById(R.id.downLoad).performClick();
		Intent sent = null;
		// Keeps the last download-start broadcast, so an earlier one from elsewhere cannot satisfy
		// the check.
		for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents())
			sent = "kw.mingxi.download.start".equals(i.getAction()) ? i : sent;
		// The download goes to the record's rid 1001, not to whatever index 4 of the playing
		// session points at.
		assertEquals(1001, sent.getIntExtra("rid", 0));
	}
}
