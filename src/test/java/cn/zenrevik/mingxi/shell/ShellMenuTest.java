/*
 * Robolectric tests of the started app's menus, each beginning with the activity that the
 * inherited launchApp has just launched on a fresh device. A test clicks views or options-menu
 * items through the static click helper, which idles the main looper, so posted work has run
 * before anything is checked. Each test then reads the fragment held in a container through in(),
 * the latest toast, the default SharedPreferences, or the intents and services the app started.
 * PlayerState flags and RESTART_APP are static and shared with the app, and prepare sets them back
 * before every launch.
 */
package cn.zenrevik.mingxi.shell;

import static cn.zenrevik.mingxi.shell.ShellTestSupport.click;
import static cn.zenrevik.mingxi.shell.ShellTestSupport.idle;
import static cn.zenrevik.mingxi.shell.ShellTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.AboutFragment;
import cn.zenrevik.mingxi.fragment.DownloadFragment;
import cn.zenrevik.mingxi.fragment.SettingsMenuFragment;
import cn.zenrevik.mingxi.fragment.LocalBooksFragment;
import cn.zenrevik.mingxi.fragment.FavoriteFragment;
import cn.zenrevik.mingxi.fragment.HistoryFragment;
import cn.zenrevik.mingxi.fragment.WantBookFragment;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellMenuTest extends ShellTestSupport {

	/**
	 * The test reads these preferences after each click to see what the app itself wrote under its
	 * keys.
	 */
	private final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/**
	 * Gives null when the container holds no fragment, so the getClass call in the tab test would
	 * throw rather than fail an assert.
	 */
	private Fragment in(int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	@Test
	public void mineTabOpensLocalBooksHistoryFavouritesAndDownloads() {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(4);
		idle();
		// The ids are paired by index with the fragment class each must open, whatever the ids are
		// named.
		int[] entries = { R.id.menu_language, R.id.menu_savedir, R.id.menu_theme, R.id.menu_help };
		Class<?>[] pages = { LocalBooksFragment.class, HistoryFragment.class, FavoriteFragment.class,
				DownloadFragment.class };
		for (int i = 0; i < entries.length; i++) {
			click(activity, entries[i]);
			assertEquals(pages[i], in(R.id.menu_central_content).getClass());
		}
		// Every one of the four clicks must push one back-stack entry, so four remain.
		assertEquals(4, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void menuCheckboxesSaveTheirSettingsAndAct() {
		// Options item 3 must put SettingsMenuFragment into panel_menu and raise the shared
		// VIEW_MENU_SHOWED flag.
		shadowOf(activity).clickMenuItem(3);
		idle();
		assertTrue(in(R.id.panel_menu) instanceof SettingsMenuFragment);
		assertTrue(PlayerState.VIEW_MENU_SHOWED);

		int[] boxes = { R.id.headphone_pause_checkbox, R.id.del_download_with_file_checkbox,
				R.id.headphone_control_checkbox, R.id.push_service_control_checkbox };
		String[] keys = { "sp_headphone_pause", "sp_del_download_with_file", "sp_headphone_control",
				"sp_push_service_control" };
		for (int i = 0; i < boxes.length; i++) {
			assertTrue(((CheckBox) activity.findViewById(boxes[i])).isChecked());
			click(activity, boxes[i]);
			// The default of true means a key the click never wrote fails just like a key still
			// set to true.
			assertFalse(keys[i], prefs.getBoolean(keys[i], true));
		}

		// Drains the queue of started services so that the next read returns only what the bubble
		// checkbox starts.
		while (shadowOf(activity.getApplication()).getNextStartedService() != null) {
		}
		click(activity, R.id.bubble_control_checkbox);
		assertFalse(prefs.getBoolean("sp_buble_control", true));
		Intent stop = shadowOf(activity.getApplication()).getNextStartedService();
		// Unchecking the bubble must both store false and start a service carrying the stop
		// action.
		assertEquals("com.bubble.stop", stop.getAction());

		click(activity, R.id.night_mode_checkbox);
		assertTrue(shown(activity, R.id.night_mode_panel));
		// The default here is false, so only a stored true passes.
		assertTrue(prefs.getBoolean("sp_night_model", false));
	}

	@Test
	public void nightModeFromTheOptionsMenuShowsTheOverlayAndTicksTheMenuBox() {
		// Opening the menu creates the night-mode checkbox, which must start unchecked.
		click(activity, R.id.btn_menu);
		CheckBox night = (CheckBox) activity.findViewById(R.id.night_mode_checkbox);
		assertFalse(night.isChecked());

		// Options item 1 toggles night mode: the first call shows the overlay, stores true and
		// ticks the menu box, and the second call undoes the overlay and the tick.
		shadowOf(activity).clickMenuItem(1);
		assertTrue(shown(activity, R.id.night_mode_panel));
		assertTrue(prefs.getBoolean("sp_night_model", false));
		assertTrue(night.isChecked());

		shadowOf(activity).clickMenuItem(1);
		assertFalse(shown(activity, R.id.night_mode_panel));
		assertFalse(night.isChecked());
	}

	@Test
	public void aboutWantBookUpdateAndClearCache() {
		click(activity, R.id.btn_menu);

		click(activity, R.id.menu_about_layout);
		assertTrue(in(R.id.central_content) instanceof AboutFragment);
		// rank_back must close the About page again.
		click(activity, R.id.rank_back);
		assertFalse(in(R.id.central_content) instanceof AboutFragment);

		click(activity, R.id.menu_want_layout);
		assertTrue(in(R.id.central_content) instanceof WantBookFragment);
		// Sending with an empty title must only show the tip and keep the page open.
		click(activity, R.id.btn_publichi);
		assertEquals("请先输入您想听的书", ShadowToast.getTextOfLatestToast());
		assertTrue(in(R.id.central_content) instanceof WantBookFragment);

		click(activity, R.id.menu_update_layout);
		// With no online config set, the update check reports the current version.
		assertEquals("当前已经是最新版本啦", ShadowToast.getTextOfLatestToast());

		click(activity, R.id.menu_clean_cache);
		assertTrue(shown(activity, R.id.cache_clean_tip_layout));
		click(activity, R.id.dialog_clear_cache_sure_btn);
		// Confirming the cache clean hides the tip layout, and the toast must begin with the given
		// prefix because the rest of its text varies.
		assertFalse(shown(activity, R.id.cache_clean_tip_layout));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("已清除"));
	}

	@Test
	public void updateCheckOpensTheMarketOnlyWhenTheOwnerNamesANewerVersion() throws Exception {
		File config = File.createTempFile("online-config", ".properties");
		config.deleteOnExit();
		// The app reads its online config from the file named by this property, and a value that
		// is not a number must count as no newer version.
		Files.write(config.toPath(), "LatestVersionCode=abc\n".getBytes());
		System.setProperty("umeng.onlineConfig", config.getPath());
		try {
			click(activity, R.id.btn_menu);
			click(activity, R.id.menu_update_layout);
			assertEquals("当前已经是最新版本啦", ShadowToast.getTextOfLatestToast());
			// Rewriting the file between clicks works only because each update check reads the
			// file again; this test expects 2 to count as newer.
			Files.write(config.toPath(), "LatestVersionCode=2\n".getBytes());
			click(activity, R.id.menu_update_layout);
		} finally {
			// The property is cleared in finally so that later tests start without an online
			// config.
			System.clearProperty("umeng.onlineConfig");
		}
		// The market intent is read after the property is gone, because it was queued by the
		// second click.
		Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=cn.zenrevik.mingxi", market.getDataString());
	}

	@Test
	public void exitFromTheOptionsMenuOrTheSettingsMenuClosesTheScreen() throws Exception {
		shadowOf(activity).clickMenuItem(4);
		// Options item 4 finishes the screen.
		assertTrue(activity.isFinishing());

		// The finished activity is replaced by a fresh launch, whose prepare also stops the
		// previous content server.
		activity = launch().get();
		click(activity, R.id.btn_menu);
		click(activity, R.id.menu_exit_layout);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wantBookIsSentAndClosedAfterTheScreenIsRecreated() throws Exception {
		// A separate launch whose controller is kept so the screen can be recreated; it replaces
		// the activity from @Before.
		ActivityController<InitiateFragmentActivity> controller = launch();
		click(controller.get(), R.id.btn_menu);
		click(controller.get(), R.id.menu_want_layout);
		// Recreating mimics a configuration change, and the WantBookFragment must come back
		// restored in central_content.
		activity = controller.recreate().get();
		idle();
		assertTrue(in(R.id.central_content) instanceof WantBookFragment);
		((EditText) activity.findViewById(R.id.et_input_bookname)).setText("三国演义");
		click(activity, R.id.btn_publichi);
		// With a title entered, sending must close the page.
		assertFalse(in(R.id.central_content) instanceof WantBookFragment);
	}
}
