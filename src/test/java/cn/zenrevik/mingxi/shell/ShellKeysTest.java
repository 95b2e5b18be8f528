/*
 * Drives the main activity from ShellTestSupport with key events and clicks. It covers the volume
 * keys and panel, the order in which back closes things, reopening the playing page, the exit
 * path, and the receivers of search result pages. key sends only ACTION_DOWN and then drains
 * pending work, so each assertion sees the UI after the key was handled.
 */
package cn.zenrevik.mingxi.shell;

import static cn.zenrevik.mingxi.shell.ShellTestSupport.click;
import static cn.zenrevik.mingxi.shell.ShellTestSupport.idle;
import static cn.zenrevik.mingxi.shell.ShellTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellKeysTest extends ShellTestSupport {

	private void key(int code) {
		// No ACTION_UP follows, so the handling under test happens on key down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		idle();
	}

	@Test
	public void volumeKeysAndButtonShowThePanelWhoseSeekbarSetsTheMusicVolume() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The stream starts at 5 with no flags, so volume up shows 6 on the panel's bar, whose max
		// is the stream's max.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertTrue(shown(activity, R.id.bf_volume_pop));
		SeekBar bar = (SeekBar) activity.findViewById(R.id.bf_volume_seekbar);
		assertEquals(6, bar.getProgress());
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());

		// Moving the bar writes straight to the music stream.
		bar.setProgress(2);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		click(activity, R.id.bf_add_volume);
		assertFalse(shown(activity, R.id.bf_volume_pop));

		click(activity, R.id.im_volume);
		assertTrue(shown(activity, R.id.bf_volume_pop));
		// With the panel open again, volume down lowers 2 to 1 and the bar follows.
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(1, bar.getProgress());
	}

	@Test
	public void backClosesAnOverlayThenPopsAPageThenAsksToExit() {
		click(activity, R.id.btn_menu);
		// The overlay is made visible by hand, so the first back has something to close.
		activity.findViewById(R.id.view_timer).setVisibility(android.view.View.VISIBLE);

		// The first back only hides the overlay; the menu page stays on the back stack.
		key(KeyEvent.KEYCODE_BACK);
		assertFalse(shown(activity, R.id.view_timer));
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
		key(KeyEvent.KEYCODE_BACK);
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(shown(activity, R.id.main_home));
		// With no page left, back shows the exit dialog (main_home).
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(shown(activity, R.id.main_home));

		click(activity, R.id.pop_btn_cancel);
		assertFalse(shown(activity, R.id.main_home));
		key(KeyEvent.KEYCODE_BACK);
		// Return home starts an activity with the launcher category and closes the dialog.
		click(activity, R.id.pop_btn_return_home);
		assertFalse(shown(activity, R.id.main_home));
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void afterBackClosesThePlayingPageOneTapOnNowPlayingOpensItAgain() throws Exception {
		PlayQueue.mCurBook = new Book();
		AppConstants.RESTART_APP = false;
		click(activity, R.id.btn_nav);
		assertNotNull(activity.findViewById(R.id.back_listen));
		key(KeyEvent.KEYCODE_BACK);
		assertNull(activity.findViewById(R.id.back_listen));

		Thread.sleep(600); // past the 正在播放 button's debounce
		click(activity, R.id.btn_nav);
		assertNotNull(activity.findViewById(R.id.back_listen));
	}

	@Test
	public void exitCleansUpThroughOnAppExitAndClosesTheScreen() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Push is switched off first; after exit, RUNNING_PUSH reads false even though the lookup
		// defaults to true, which shows exit wrote it.
		prefs.edit().putBoolean("sp_push_service_control", false).commit();
		key(KeyEvent.KEYCODE_BACK);
		click(activity, R.id.pop_btn_exit);
		assertTrue(activity.isFinishing());

		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		assertTrue(actions.toString(), actions.contains("kw.mingxi.exit"));
		assertTrue(actions.toString(), actions.contains("kw.mingxi.download.exit"));
		assertFalse(prefs.getBoolean(AppConstants.RUNNING_PUSH, true));
		// Once the screen closes, the media button receiver is no longer registered.
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			assertNotSame(InitiateFragmentActivity.mediaBtnReceiver, w.broadcastReceiver);
		}
	}

	@Test
	public void aSearchResultPageClosedByBackTakesNoLaterSearch() {
		click(activity, R.id.tab_search_btn);
		EditText input = (EditText) activity.findViewById(R.id.search_line);
		input.setText("李青松");
		click(activity, R.id.search_clear_btn);
		// Back closes the first result page; after the second search exactly one SearchResult
		// receiver remains, so the closed page no longer takes searches.
		key(KeyEvent.KEYCODE_BACK);
		input.setText("水浒");
		click(activity, R.id.search_clear_btn);
		int receivers = 0;
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			receivers += w.intentFilter.hasAction("SearchResult") ? 1 : 0;
		}
		assertEquals(1, receivers);
	}
}
