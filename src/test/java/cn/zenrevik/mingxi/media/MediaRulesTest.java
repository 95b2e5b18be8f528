/*
 * Checks the number rules of playback with Robolectric in place of a device: the buffer lengths
 * PlayController sets, when PlayerMessageHandler starts local playback, pausing and seeking in the
 * ProgressController behind the seek bar, the controller's ErrorListener, and the sleep counter.
 * Each test starts from MediaTestSupport.reset and ends with stop. This matters because buffer
 * lengths, the play queue and PlayerState live in static fields that survive from one test to the
 * next. Results are read back from those statics (AppConstants, PlayQueue, PlayerState) or from
 * the recorded codes and broadcasts, not from return values.
 */
package cn.zenrevik.mingxi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.widget.SeekBar;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.ProgressController;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

/** The rules the playback jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MediaRulesTest {

	/**
	 * Runs before every test, so statics, leftover player threads and device setup from an earlier
	 * test cannot leak in.
	 */
	@Before
	public void setUp() throws Exception {
		MediaTestSupport.reset();
	}

	/**
	 * Stops any player a bound service started and waits for its start threads, so the next test
	 * begins silent.
	 */
	@After
	public void tearDown() throws Exception {
		MediaTestSupport.stop();
	}

	/** Records the result codes reported to the UI (0 or 1, then the code). */
	static class Codes extends ArrayList<Integer> implements PlayProgressListener {
		/**
		 * Only the seek-range callback records anything, and it keeps just the code argument; the
		 * error test reads these codes and every other callback is ignored.
		 */
		public void onSeekRange(boolean timeout, int bookId, int kind, int code) { add(code); }
		public void onPlayStateChanged(boolean error) {}
		public void onBufferProgress(boolean start, int progress) {}
		public void onPositionChanged(boolean error, long pos) {}
		public void onDurationChanged(boolean error, long total) {}
		public void onCacheChanged(boolean error, long len) {}
		public void onFileLengthChanged(boolean error, long len) {}
	}

	/**
	 * Counts the "kw.mingxi.next" broadcasts sent since the application was created, so the value
	 * is a running total within a test, not a count per call.
	 */
	private static int nextBroadcasts() {
		int n = 0;
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			n += "kw.mingxi.next".equals(sent.getAction()) ? 1 : 0;
		return n;
	}

	/**
	 * With 128 kbps mp3 the start, pause and resume lengths are 81920, 49152 and 81920 bytes.
	 * highQuality doubles the start length to 163840. wma in high quality uses 200000, 100000 and
	 * 200000 whatever the bitrate. aac at 48 kbps uses 131072, 20480 and 30720.
	 */
	@Test
	public void bufferThresholdsFollowBitrateAndFormat() {
		PlayController controller = new PlayController();
		controller.configureBuffers(128, "mp3");
		assertEquals(81920, AppConstants.BUFFER_START_LEN);
		assertEquals(49152, AppConstants.BUFFER_PAUSE_LEN);
		assertEquals(81920, AppConstants.BUFFER_RESUME_LEN);
		controller.highQuality = true;
		controller.configureBuffers(128, "mp3");
		assertEquals(163840, AppConstants.BUFFER_START_LEN);
		controller.configureBuffers(32, "wma");
		assertEquals(200000, AppConstants.BUFFER_START_LEN);
		assertEquals(100000, AppConstants.BUFFER_PAUSE_LEN);
		assertEquals(200000, AppConstants.BUFFER_RESUME_LEN);
		controller.highQuality = false;
		controller.configureBuffers(48, "aac");
		assertEquals(131072, AppConstants.BUFFER_START_LEN);
		assertEquals(20480, AppConstants.BUFFER_PAUSE_LEN);
		assertEquals(30720, AppConstants.BUFFER_RESUME_LEN);
	}

	@Test
	public void downloadStartsPlaybackOnceTheSkippedPartAndTheStartLengthAreIn() throws Exception {
		PlayController controller = new PlayController();
		controller.configureBuffers(48, "aac");
		controller.bitrate = 48;
		// The saved position is in ms: at 48 kbps, 10000 ms × 48 × 1024 / 8 / 1000 = 61440 bytes
		// must be skipped before the start length counts.
		controller.savedPosition = 10000;
		controller.needsBuffering = true;
		controller.fileLength = 1000000;
		controller.currentChapter = new Song();
		controller.chapterDuration = 60000;
		controller.filePath = CommonUtil.getCachePath("9", "aac");
		// The cache file is registered with the shadow player, or it cannot be prepared and
		// playing() never turns true.
		MediaTestSupport.decodable(controller.filePath, 60000);
		PlayerMessageHandler handler = new PlayerMessageHandler(controller);
		// 10 s at 48 kbps is 61440 bytes, then the start length of 131072.
		handler.handleMessage(Message.obtain(handler, 134217730, 192511, 0));
		assertFalse(controller.localPlaybackStarted);
		handler.handleMessage(Message.obtain(handler, 134217730, 192512, 0));
		assertTrue(controller.localPlaybackStarted);
		// playedFrom keeps the downloaded length at the moment playback began.
		assertEquals(192512, controller.playedFrom);
		assertTrue(MediaTestSupport.await(MediaTestSupport::playing));
		// Stopped here as well, because this controller was never handed to a service, and stop()
		// only halts lastService's player.
		controller.stopPlayer();
	}

	@Test
	public void progressBarPausesNearTheBufferedEdgeAndResumesWithALeadAndSeeksOnlyInsideIt() throws Exception {
		MediaTestSupport.startServices();
		InitiateFragmentActivity activity = Robolectric.buildActivity(InitiateFragmentActivity.class).setup().get();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
		ProgressController progress = (ProgressController) shadowOf(bar).getOnSeekBarChangeListener();
		final List<Integer> seeks = new ArrayList<Integer>();
		progress.setListener(new PlayStatusListener() {
			public void onPlayChangedWithCode(boolean local, int ms) { seeks.add(ms); }
			public void onPlayChanged(boolean paused) {}
			public void onPauseChanged(boolean loading) {}
		});
		// These are the aac thresholds, set directly so the test does not hang on whatever format
		// an earlier call configured.
		AppConstants.BUFFER_PAUSE_LEN = 20480;
		AppConstants.BUFFER_RESUME_LEN = 30720;
		// 1,000,000 bytes, 400,000 of them in (40 of 100): each step of the bar is 10,000 bytes.
		progress.updateBuffer(1000000, 400000);
		// Position 37000 of 100000 ms maps to byte 370000. That leaves 30000 bytes of lead before
		// the buffered 400000, above the 20480 pause length, so playback goes on.
		progress.updateProgress(100000, 37000);
		assertFalse(progress.buffering);
		// At 38000 the lead is 20000 bytes, under 20480, so the bar enters buffering.
		progress.updateProgress(100000, 38000);
		assertTrue(progress.buffering);
		// A lead of 30000 is still below the 30720 resume length, so no resume is reported.
		progress.updateBuffer(1000000, 410000);
		assertTrue(seeks.isEmpty());
		// At 420000 the lead is 40000, enough to resume; resuming is reported as a seek back to
		// the paused position, 38000 ms.
		progress.updateBuffer(1000000, 420000);
		assertEquals(38000, (int) seeks.get(0));
		assertFalse(progress.buffering);

		// Step 60 lies past the 42 buffered steps, so this drag reports no seek.
		progress.onStartTrackingTouch(bar);
		bar.setProgress(60);
		progress.onStopTrackingTouch(bar);
		assertEquals(1, seeks.size());
		// The next drag comes more than a second after the refused one.
		Thread.sleep(1100);
		progress.onStartTrackingTouch(bar);
		bar.setProgress(30);
		progress.onStopTrackingTouch(bar);
		// Step 30 of 100 on a 100000 ms chapter is 30000 ms, inside the buffered part, so it
		// seeks.
		assertEquals(30000, (int) seeks.get(1));
	}

	@Test
	public void savedPositionWithinTenSecondsOfTheEndOfTheLastChapterStartsItOver() throws Exception {
		MediaTestSupport.startServices();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Book 21 of type 2 with two 60 s chapters, its list written to the XML cache; the tasks
		// below add a full local file for each chapter.
		Book book = MediaTestSupport.book(21, 2, 2);
		for (int i = 1; i <= 2; i++) {
			// The second argument, 2100 + i, equals the rid book() gives chapter i (21 × 100 + i).
			DownloadTask task = new DownloadTask(21, 2100 + i, "下载", "第" + i + "集", 2, 100000, 100000, "", 100, "aac", "", 60, 2);
			DownloadManager.getInstance().addTask(task);
			FileOutputStream out = new FileOutputStream(CommonUtil.getSongPath(task));
			out.write(new byte[100000]);
			out.close();
			MediaTestSupport.decodable(CommonUtil.getSongPath(task), 60000);
		}
		// Chapters of 60 s: [chapter, saved position, where it starts]
		int[][] cases = { { 1, 55000, 0 }, { 0, 55000, 55000 }, { 1, 45000, 45000 } };
		// Case one is the last chapter at 55000, 5 s from its 60 s end, so it starts at 0. Case
		// two is the same position on the first chapter, which is not last, so it resumes. Case
		// three is 15 s from the end, so it resumes too.
		for (int[] c : cases) {
			ChapterBook record = new ChapterBook();
			record.tableId = 21;
			record.chapterIndex = 2101 + c[0];
			record.chapterTotal = c[0];
			// As this test builds the recent record, chapterTotal holds the chapter number and
			// mode holds the saved position in ms.
			record.mode = c[1];
			RecentManager.getInstance().addRecent(record);
			PlayLauncher.playChapter(book, c[0], activity, new PlaySource());
			// Waits for playing(), which also needs the start threads to be gone, so the position
			// read is the one playback settled on.
			assertTrue(MediaTestSupport.await(() -> MediaTestSupport.playing() && PlayQueue.mIndex == c[0]
					&& PlayController.player.getCurrentPosition() == c[2]));
		}
	}

	@Test
	public void errorBurstsOfCode31WithinFiveSecondsSkipOnTheSixthAndOtherCodesAfterTwoReplays() throws Exception {
		PlayQueue.mBubbleContext = RuntimeEnvironment.getApplication();
		PlayController controller = new PlayController();
		Codes codes = new Codes();
		controller.setProgressListener(codes);
		ErrorListener errors = controller.errorListener;
		// Each replay finds no chapter list (code 5); stopping a chapter reports code 4.
		for (int i = 0; i < 5; i++)
			errors.onPlaybackError(null, 31, 0);
		// Five errors of code 31 inside the five-second window each replay, giving five codes and
		// no next broadcast.
		assertEquals(5, codes.size());
		assertEquals(0, nextBroadcasts());
		// The sixth error inside the window stops the chapter (code 4) and broadcasts next.
		errors.onPlaybackError(null, 31, 0);
		assertEquals(4, (int) codes.get(5));
		assertEquals(1, nextBroadcasts());

		// Backdating the window start by 6000 ms puts the next error outside the five-second
		// window, so the count restarts at 1 and the chapter replays again.
		controller.errorCount = 3;
		controller.errorWindowStart = System.currentTimeMillis() - 6000;
		errors.onPlaybackError(null, 31, 0);
		assertEquals(1, controller.errorCount);
		assertEquals(5, (int) codes.get(codes.size() - 1));

		// These code pairs add no code and no broadcast, so the list stays at 7: six from the
		// burst and one after the reset.
		for (int[] ignored : new int[][] { { -38, 0 }, { 100, 0 }, { 44, 0 }, { -1, 0 } })
			errors.onPlaybackError(null, ignored[0], ignored[1]);
		int before = codes.size();
		assertEquals(7, before);
		// Errors with any other code replay twice; the third skips and raises the broadcast total
		// to 2.
		errors.onPlaybackError(null, 1, 7);
		errors.onPlaybackError(null, 1, 7);
		assertEquals(before + 2, codes.size());
		assertEquals(1, nextBroadcasts());
		errors.onPlaybackError(null, 1, 7);
		assertEquals(4, (int) codes.get(codes.size() - 1));
		assertEquals(2, nextBroadcasts());
	}

	@Test
	public void sleepCountCountsOnlyWhenSetAndStopsOnTheExactCount() {
		PlayController controller = new PlayController();
		// Right after reset SLEEP_SETS_MODE is -1, and then the check neither counts nor stops.
		assertFalse(controller.checkSleepStop());
		assertEquals(0, PlayerState.SLEEP_SETS_COUNT);
		// With a limit of 2 the count runs 1, 2, 3, and only the check that reaches exactly 2
		// returns true; going past the limit does not stop again.
		PlayerState.SLEEP_SETS_MODE = 2;
		assertFalse(controller.checkSleepStop());
		assertTrue(controller.checkSleepStop());
		assertFalse(controller.checkSleepStop());
		assertEquals(3, PlayerState.SLEEP_SETS_COUNT);
	}
}
