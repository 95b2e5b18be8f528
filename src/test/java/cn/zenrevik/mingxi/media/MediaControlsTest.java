/*
 * Exercises playback controls of the running app with books made from local files of 60 s
 * chapters, with no network. It covers the bar's buttons, headset and stop-key presses, the
 * bubble, the seek bar, skip-intro, the sleep count, and pauses from the headset, calls and audio
 * focus. It also covers resuming from a record, exit and the floating bubble on the home screen.
 * Each test starts a chapter through PlayLauncher, then watches PlayQueue.mIndex and
 * MediaTestSupport.playing() for the result, since the player state lives in static fields of
 * PlayQueue and PlayController. click() clears PlayController's click-time gate before each tap,
 * so taps only milliseconds apart are all accepted.
 */
package cn.zenrevik.mingxi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.bubble.BubbleLayout;
import cn.zenrevik.mingxi.bubble.BubbleService;
import cn.zenrevik.mingxi.download.DownloadManager;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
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

/**
 * The started app with its services, playing books from files (chapters of 60 s); no network.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaControlsTest {
	private InitiateFragmentActivity activity;
	private PlayService service;

	@Before
	public void setUp() throws Exception {
		MediaTestSupport.reset();
		// The PlayService is kept so the exit test can check that it stopped itself and can
		// destroy it by hand.
		service = MediaTestSupport.startServices();
		activity = Robolectric.buildActivity(InitiateFragmentActivity.class).create().start().resume().visible().get();
	}

	@After
	public void tearDown() throws Exception {
		MediaTestSupport.stop();
	}

	private void play(Book book, final int index) throws Exception {
		PlayLauncher.playChapter(book, index, activity, new PlaySource());
		// Waits until the queue is at the requested index and the player is playing, so each test
		// begins from a known state.
		assertTrue(MediaTestSupport.await(() -> PlayQueue.mIndex == index && MediaTestSupport.playing()));
	}

	private void click(int id) throws Exception {
		// The bar takes a click a second or two after the last one.
		TestDevice.set(Class.forName("cn.zenrevik.mingxi.controller.PlayController"), "lastAcceptedClickTime", 0L);
		activity.findViewById(id).performClick();
		// Called with a condition that already holds, only to let the tap's posted work run before
		// the next step.
		MediaTestSupport.await(() -> true);
	}

	private void mediaButton(long down, long up) throws Exception {
		mediaButton(KeyEvent.KEYCODE_HEADSETHOOK, down, up);
	}

	private void mediaButton(int code, long down, long up) throws Exception {
		// A press is a down event at time down and an up event at time up. The gap between them is
		// how long the key was held, and the tests vary it to get short and long presses.
		for (KeyEvent key : new KeyEvent[] { new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0),
				new KeyEvent(down, up, KeyEvent.ACTION_UP, code, 0) }) {
			// Sent as an ordered broadcast, as media buttons are delivered, with no receiver
			// permission.
			activity.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key), null);
			MediaTestSupport.await(() -> true);
		}
	}

	private boolean awaitState(final int index, final boolean playing) throws Exception {
		return MediaTestSupport.await(() -> PlayQueue.mIndex == index && MediaTestSupport.playing() == playing);
	}

	@Test
	public void pauseResumeNextPreviousFromButtonsBubbleAndMediaButton() throws Exception {
		// Two-chapter book: the bar pauses it, then each 100 ms headset press switches between
		// playing and paused.
		play(MediaTestSupport.localBook(31, 2), 0);
		click(R.id.btn_play_or_pause_mint);
		assertTrue(awaitState(0, false));
		mediaButton(10000, 10100);
		assertTrue(awaitState(0, true));
		mediaButton(11000, 11100);
		assertTrue(awaitState(0, false));

		// Forward while paused moves to chapter 1 and plays it; a second forward at the last
		// chapter only shows the end tip.
		click(R.id.btn_play_forward_mint);
		assertTrue(awaitState(1, true));
		click(R.id.btn_play_forward_mint);
		assertEquals(AppConstants.TIP_PLAYING_END, ShadowToast.getTextOfLatestToast());
		// A 1200 ms hold goes back to chapter 0 and plays it.
		mediaButton(20000, 21200);
		assertTrue(awaitState(0, true));
		click(R.id.btn_play_backward_mint);
		assertEquals(AppConstants.TIP_PLAYING_FIRST, ShadowToast.getTextOfLatestToast());
		// Two short presses 200 ms apart, released at 30100 and pressed again at 30300, move
		// forward to chapter 1.
		mediaButton(30000, 30100);
		mediaButton(30300, 30400);
		assertTrue(awaitState(1, true));
		// One press of the stop key pauses.
		mediaButton(KeyEvent.KEYCODE_MEDIA_STOP, 40000, 40100);
		assertTrue(awaitState(1, false));
		// The bubble registers the media button receiver as well.
		LayoutInflater.from(activity).inflate(R.layout.bubble_layout, null).findViewById(R.id.bubble_img).performClick();
		assertTrue(awaitState(1, true));
	}

	@Test
	public void seekBarSeeksAndSeekToTheEndGoesToTheNextChapter() throws Exception {
		play(MediaTestSupport.localBook(32, 2), 0);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
		SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(bar);
		// setProgress from code reports the change as not from the user, so the start and stop
		// tracking calls around it are what make the bar seek. A value of 50 lands at or past 30 s
		// of the 60 s chapter.
		bar.setProgress(50);
		user.onStopTrackingTouch(bar);
		assertTrue(MediaTestSupport.await(() -> PlayController.player.getCurrentPosition() >= 30000));
		assertTrue(MediaTestSupport.playing());
		// The position comes back through the progress callbacks to the bar's clock.
		final TextView clock = (TextView) activity.findViewById(R.id.current_time);
		assertTrue(MediaTestSupport.await(() -> clock.getText().toString().startsWith("00:3")));

		// More than a second of real time passes before the second drag.
		Thread.sleep(1100);
		user.onStartTrackingTouch(bar);
		// Dragging to 100 seeks to the chapter's end, which finishes it and starts chapter 1.
		bar.setProgress(100);
		user.onStopTrackingTouch(bar);
		assertTrue(awaitState(1, true));
	}

	@Test
	public void seekToTheStartOfALocalChapterOfTenMinutesStaysOnIt() throws Exception {
		Book book = MediaTestSupport.localBook(42, 2);
		// Chapter 0's file is declared 600000 ms long, so the chapter lasts far past the 5 s
		// advanced below.
		MediaTestSupport.decodable(new java.io.File(activity.getFilesDir(), "42_1.mp3").getAbsolutePath(), 600000);
		play(book, 0);
		// Moves the looper's clock 5 s ahead so the position is well past the start before the
		// seek.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seek_bar);
		SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(bar);
		bar.setProgress(0);
		user.onStopTrackingTouch(bar);
		assertTrue(awaitState(0, true));
		// Seeking to 0 restarts the same chapter rather than counting it finished, and the
		// position stays under 5 s.
		assertTrue(PlayController.player.getCurrentPosition() < 5000);
	}

	@Test
	public void chapterEndGoesOnAndSleepCountStops() throws Exception {
		// Sleep mode 2 with a three-chapter book: the end of chapter 0 moves on, but the end of
		// chapter 1 stops playback instead of reaching chapter 2.
		PlayerState.SLEEP_SETS_MODE = 2;
		play(MediaTestSupport.localBook(33, 3), 0);
		// 61 s covers one 60 s chapter and its completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(awaitState(1, true));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		// The player is released to null, the queue stays at 1, and the app broadcasts
		// kw.mingxi.exit.
		assertTrue(MediaTestSupport.await(() -> PlayController.player == null));
		assertEquals(1, PlayQueue.mIndex);
		boolean exit = false;
		for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
			exit |= "kw.mingxi.exit".equals(sent.getAction());
		assertTrue(exit);
	}

	@Test
	public void skipIntroSetOnThePlayingPanelAppliesWhenAChapterStarts() throws Exception {
		Book book = MediaTestSupport.localBook(34, 2);
		play(book, 0);
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.layout_player_mint, new PlayingFragment(book)).commit();
		assertTrue(MediaTestSupport.await(() -> activity.findViewById(R.id.skip_head) != null));
		// skip_head and jump_btn open the skip setting. The drag sets the jump bar to 100, passed
		// with fromUser true as a real drag would be, and skip_close closes the panel.
		activity.findViewById(R.id.skip_head).performClick();
		activity.findViewById(R.id.jump_btn).performClick();
		SeekBar bar = (SeekBar) activity.findViewById(R.id.jump_seekbar);
		SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(bar);
		user.onProgressChanged(bar, 100, true);
		user.onStopTrackingTouch(bar);
		activity.findViewById(R.id.skip_close).performClick();

		// 100 of 200 over the first fifth of the chapter: 100 * 12001 / 200 ms.
		click(R.id.btn_play_forward_mint);
		assertTrue(awaitState(1, true));
		// The start is checked as a window, at least 6000 and under 7000 ms, because playback
		// keeps moving during the wait.
		assertTrue(MediaTestSupport.await(() -> PlayController.player.getCurrentPosition() >= 6000));
		assertTrue(PlayController.player.getCurrentPosition() < 7000);
	}

	@Test
	public void headsetUnplugPhoneCallAndFocusLossPauseAndResume() throws Exception {
		play(MediaTestSupport.localBook(35, 1), 0);
		// Unplugging the headset (state 0) pauses; the kw.mingxi.pause broadcast then switches
		// playback back on.
		activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		assertTrue(awaitState(0, false));
		activity.sendBroadcast(new Intent("kw.mingxi.pause"));
		assertTrue(awaitState(0, true));

		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses and an idle call state resumes; a transient focus loss and then
		// regained focus do the same below.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(awaitState(0, false));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(awaitState(0, true));

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The focus listener is taken from the app's last focus request, which was made when
		// playback began.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(awaitState(0, false));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(awaitState(0, true));
	}

	@Test
	public void aRecordWithoutASavedChapterOpensThePlayingPageAtChapterOneAndThenTheBooksPage() throws Exception {
		Book book = MediaTestSupport.book(41, 2, 2);
		// As the old store's import leaves a record: the rid, no saved chapter (-1).
		ChapterBook record = new ChapterBook();
		record.tableId = 41;
		record.type = 2;
		record.title = book.title;
		record.chapterIndex = 4101;
		record.chapterTotal = -1;
		RecentManager.getInstance().addRecent(record);
		// The app starts again, nothing playing, and 正在播放 is tapped.
		setUp();
		AppConstants.RESTART_APP = true;
		click(R.id.btn_nav);
		// With no saved chapter, the playing page falls back to the first chapter, 第1集.
		assertEquals("第1集", ((TextView) activity.findViewById(R.id.playing_chapter_name)).getText().toString());
		// Back closes the playing page.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MediaTestSupport.await(() -> true);
		// The playing page went, and its receiver with it.
		assertNull(activity.findViewById(R.id.playing_chapter_name));
		// No remaining receiver listens for cn.zenrevik.sleep_set, so the page unregistered it
		// when it closed.
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers())
			assertFalse(w.intentFilter.hasAction("cn.zenrevik.sleep_set"));
		// The book's page, opened from a list entry without an artist.
		book.subtitle = null;
		activity.getSupportFragmentManager().beginTransaction()
				.replace(R.id.main_content_container, new BookFragment(book)).commit();
		assertTrue(MediaTestSupport.await(() -> activity.findViewById(R.id.episode_btn) != null));
	}

	/** The bar's button shows playing_pause_btn while paused and playing_play_btn while playing. */
	private int button() {
		// Reads which drawable resource the button's background was created from.
		return shadowOf(activity.findViewById(R.id.btn_play_or_pause_mint).getBackground()).getCreatedFromResId();
	}

	@Test
	public void playButtonShowsThePlayersStateAfterACallOrAFocusChange() throws Exception {
		play(MediaTestSupport.localBook(39, 1), 0);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Nothing was paused: a focus loss that may duck, then focus back; a call state IDLE.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(awaitState(0, true));
		assertEquals(R.drawable.playing_play_btn, button());
		// An idle call state with no earlier pause changes nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(awaitState(0, true));
		assertEquals(R.drawable.playing_play_btn, button());

		// Paused by the user: a call rings, focus is lost.
		click(R.id.btn_play_or_pause_mint);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(awaitState(0, false));
		assertEquals(R.drawable.playing_pause_btn, button());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(awaitState(0, false));
		assertEquals(R.drawable.playing_pause_btn, button());
	}

	@Test
	public void exitWhilePlayingSavesThePositionBeforeTheProcessEnds() throws Exception {
		play(MediaTestSupport.localBook(40, 1), 0);
		// Five seconds of looper time give a position worth saving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		int at = PlayController.player.getCurrentPosition();
		assertTrue(at >= 5000);
		// Back opens the exit popup, and pop_btn_exit confirms it.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(R.id.pop_btn_exit);
		// Exit stops the service but does not kill the process yet.
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// The system destroys the stopped service.
		service.onDestroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertTrue(RecentManager.getInstance().getRecent(4001).mode >= at);
	}

	@Test
	public void downloadedChapterAndLocalFilePlayFromTheirFiles() throws Exception {
		Book local = MediaTestSupport.localBook(36, 1);
		play(local, 0);
		// A local book plays straight from its song's source.
		assertEquals(DataSource.toDataSource(((Song) PlayQueue.mChapterList.get(0)).source), MediaTestSupport.source());

		Book book = MediaTestSupport.book(37, 2, 2);
		// A finished task for rid 3702 of book 37. Its file gets 200000 bytes to match the task's
		// lengths and is then made decodable at 60 s.
		DownloadTask task = new DownloadTask(37, 3702, "下载", "第2集", 2, 200000, 200000, "", 100, "aac", "", 60, 2);
		DownloadManager.getInstance().addTask(task);
		String path = CommonUtil.getSongPath(task);
		FileOutputStream out = new FileOutputStream(path);
		out.write(new byte[200000]);
		out.close();
		MediaTestSupport.decodable(path, 60000);
		// Index -1 together with rid 3702 starts the book at that rid, which is index 1, and the
		// player's source is the downloaded file's path.
		PlayLauncher.playBook(book, -1, 3702, activity, new PlaySource());
		assertTrue(awaitState(1, true));
		assertEquals(DataSource.toDataSource(path), MediaTestSupport.source());
	}

	@Test
	public void bubbleShowsOnTheHomeScreenDragsSnapsToAnEdgeAndATapPauses() throws Exception {
		play(MediaTestSupport.localBook(38, 1), 0);
		// Registers com.example.home as the home activity and prepares two task lists: one with
		// the app on top and one with the launcher on top.
		ActivityManager.RunningTaskInfo home = new ActivityManager.RunningTaskInfo();
		home.topActivity = new ComponentName("com.example.home", "com.example.home.Launcher");
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.home";
		launcher.activityInfo.name = "com.example.home.Launcher";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		ActivityManager.RunningTaskInfo app = new ActivityManager.RunningTaskInfo();
		app.topActivity = activity.getComponentName();
		ActivityManager tasks = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(tasks).setTasks(Collections.singletonList(app));

		// Creating BubbleService sets up the bubble, which stays hidden while the app's own task
		// is on top.
		ServiceController<BubbleService> bubbleService = Robolectric.buildService(BubbleService.class).create();
		final View bubble = BubbleLayout.getImgBubble().getRootView();
		assertTrue(MediaTestSupport.await(() -> bubble.getVisibility() == View.GONE));
		shadowOf(tasks).setTasks(Collections.singletonList(home));
		// One second of looper time lets the bubble's check see the home screen and show the
		// bubble.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, bubble.getVisibility());
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) bubble.getLayoutParams();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// A drag to (200, 300) moves the window to x 200. Letting go at width-20 snaps it to x
		// width, the right edge; letting go at x 30 snaps it to 0, the left edge. Neither drag
		// pauses playback.
		touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
		touch(bubble, MotionEvent.ACTION_MOVE, 200, 300);
		assertEquals(200, at.x);
		touch(bubble, MotionEvent.ACTION_UP, width - 20, 300);
		assertEquals(width, at.x);
		touch(bubble, MotionEvent.ACTION_DOWN, 0, 0);
		touch(bubble, MotionEvent.ACTION_UP, 30, 200);
		assertEquals(0, at.x);
		assertTrue(MediaTestSupport.playing());

		// A move of only 2 px counts as a tap, and the tap pauses.
		touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
		touch(bubble, MotionEvent.ACTION_UP, 12, 12);
		assertTrue(awaitState(0, false));

		// The menu's switch stops the service: the bubble goes and stays gone on the home screen.
		bubbleService.withIntent(new Intent("com.bubble.stop")).startCommand(0, 1).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(bubble.isAttachedToWindow());
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both 0, with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
