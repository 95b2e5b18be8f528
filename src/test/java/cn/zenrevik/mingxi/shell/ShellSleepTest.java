/*
 * Tests of the sleep timer, each starting with the settings menu open. chooseTime opens the time
 * panel, picks a button and leaves the panel. Tests then move Robolectric's main-looper clock with
 * idleFor and look for the app's exit broadcast among every broadcast sent so far. They read the
 * shared PlayerState modes the app writes.
 */
package cn.zenrevik.mingxi.shell;

import static cn.zenrevik.mingxi.shell.ShellTestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class ShellSleepTest extends ShellTestSupport {

	@Before
	public void openMenu() {
		click(activity, R.id.btn_menu);
	}

	/**
	 * Scans every broadcast since the start, so once the exit has been sent this stays true.
	 */
	private boolean exitSent() {
		for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
			if ("kw.mingxi.exit".equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	private void chooseTime(int button) {
		click(activity, R.id.menu_rank_layout);
		click(activity, button);
		click(activity, R.id.sleep_time_back);
	}

	@Test
	public void whenTheTimeRunsOutTheAppStopsPlayingAndExits() {
		chooseTime(R.id.sleep_time_3);
		assertEquals(30, PlayerState.SLEEP_TIME_MODE);
		assertEquals(AppConstants.TIP_CANCEL_SLEEP_BEFORE + 30 + AppConstants.TIP_CANCEL_SLEEP_END,
				ShadowToast.getTextOfLatestToast());

		// 29 minutes must pass with no exit, and the 30th minute must send it, so the exit is
		// timed on the main looper to the minute.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
		assertFalse(exitSent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertTrue(exitSent());
	}

	@Test
	public void switchingTheTimerOffCancelsTheExit() {
		chooseTime(R.id.sleep_time_1);
		// Switching to sleep_time_0 must set the mode to -1 and drop the exit that sleep_time_1
		// had scheduled.
		chooseTime(R.id.sleep_time_0);
		assertEquals(-1, PlayerState.SLEEP_TIME_MODE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertFalse(exitSent());
	}

	@Test
	public void customMinutesRunFrom1To1439WithTheTipOutside() {
		click(activity, R.id.menu_rank_layout);
		click(activity, R.id.sleep_time_6);
		EditText minutes = (EditText) activity.findViewById(R.id.sleep_custom_number);
		// Both bounds are checked as the text changes: 0 and 1440 each show their tip and clear
		// the field, while 1439 is kept.
		minutes.setText("0");
		assertEquals(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0, ShadowToast.getTextOfLatestToast());
		assertEquals("", minutes.getText().toString());
		minutes.setText("1440");
		assertEquals(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24, ShadowToast.getTextOfLatestToast());
		assertEquals("", minutes.getText().toString());
		minutes.setText("1439");
		click(activity, R.id.sleep_time_back);

		// A custom time stores this fixed value as the mode and puts the minutes in
		// SLEEP_CUSTOM_MINS.
		assertEquals(134217872, PlayerState.SLEEP_TIME_MODE);
		assertEquals(1439, PlayerState.SLEEP_CUSTOM_MINS);
	}

	@Test
	public void byChaptersTheTimeModeIsSwitchedOff() {
		chooseTime(R.id.sleep_time_2);
		click(activity, R.id.menu_search_layout);
		click(activity, R.id.sleep_sets_3);
		click(activity, R.id.sleep_sets_back);

		// Choosing three chapters must switch the earlier time mode off, so 25 minutes pass with
		// no exit.
		assertEquals(3, PlayerState.SLEEP_SETS_MODE);
		assertEquals(-1, PlayerState.SLEEP_TIME_MODE);
		assertEquals("3集后退出", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(25));
		assertFalse(exitSent());
	}
}
