/*
 * Tests of the app's start. The class does not extend ShellTestSupport, so each test launches the
 * app itself through its static helpers, and the @After stops the content server. After the
 * launch, the tests check the opening tab, the shortcut broadcasts, the services started, the
 * media-button receivers, the first-run guide images, and how the online filter config is read
 * into AppConstants.
 */
package cn.zenrevik.mingxi.shell;

import static cn.zenrevik.mingxi.shell.ShellTestSupport.click;
import static cn.zenrevik.mingxi.shell.ShellTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.media.MediaBtnReceiver;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ShellStartTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		ShellTestSupport.stop();
	}

	/**
	 * Drains the started-service queue, so a second call returns only services started since the
	 * first; names are short and relative to the package.
	 */
	private List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			names.add(intent.getComponent().getShortClassName());
		}
		return names;
	}

	private int shortcutRequests() {
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void startOpensTheCategoryTabWithThePlayingBar() throws Exception {
		InitiateFragmentActivity activity = ShellTestSupport.launch().get();

		assertTrue(((RadioButton) activity.findViewById(R.id.tab_category_btn)).isChecked());
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(activity.findViewById(R.id.btn_nav).isShown());
		assertEquals(0, ShadowToast.shownToastCount());
		// A first run sends exactly one shortcut request.
		assertEquals(1, shortcutRequests());
		List<String> services = startedServices();
		assertTrue(services.toString(), services.contains(".bubble.BubbleService"));
		assertTrue(services.toString(), services.contains(".pushservice.MessageService"));
		boolean mediaButton = false;
		// The static receiver must be registered at run time for the media-button action, and the
		// manifest must name MediaBtnReceiver first for that action.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			mediaButton |= w.broadcastReceiver == InitiateFragmentActivity.mediaBtnReceiver
					&& w.intentFilter.hasAction(Intent.ACTION_MEDIA_BUTTON);
		}
		assertTrue(mediaButton);
		assertEquals(MediaBtnReceiver.class.getName(), app.getPackageManager()
				.queryBroadcastReceivers(new Intent(Intent.ACTION_MEDIA_BUTTON), 0).get(0).activityInfo.name);
	}

	@Test
	public void theShortcutIsAskedForOnceAndTheBubbleFollowsItsSetting() throws Exception {
		// Written before the launch so that the start reads them: with the shortcut already made
		// and the bubble off, neither request nor bubble service follows.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("created_shortcut", true).putBoolean("sp_buble_control", false).commit();
		ShellTestSupport.launch();

		assertEquals(0, shortcutRequests());
		List<String> services = startedServices();
		assertFalse(services.toString(), services.contains(".bubble.BubbleService"));
		assertTrue(services.toString(), services.contains(".pushservice.MessageService"));
	}

	@Test
	public void withoutSdCardAndNetworkTheStartShowsBothTips() throws Exception {
		// prepare and start are called apart so that the SD card and network can be removed after
		// the device is reset but before the activity is created.
		ShellTestSupport.prepare();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShellTestSupport.start();

		assertTrue(ShadowToast.showedToast(AppConstants.TIP_NO_SDCARD_PLAY));
		assertTrue(ShadowToast.showedToast(AppConstants.TIP_NO_NETWORD));
	}

	@Test
	public void tabsSwitchByRadioAndSwipeAndSurviveARestart() throws Exception {
		ActivityController<InitiateFragmentActivity> controller = ShellTestSupport.launch();
		InitiateFragmentActivity activity = controller.get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);

		((RadioButton) activity.findViewById(R.id.tab_hottest_btn)).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(4);
		assertTrue(((RadioButton) activity.findViewById(R.id.tab_local_btn)).isChecked());
		assertFalse(((RadioButton) activity.findViewById(R.id.tab_hottest_btn)).isChecked());

		// Recreating must send no exit broadcast and must keep page 4 with its radio button
		// checked.
		activity = controller.recreate().get();
		ShellTestSupport.idle();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			assertFalse("kw.mingxi.exit".equals(intent.getAction()));
		}
		assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(((RadioButton) activity.findViewById(R.id.tab_local_btn)).isChecked());
	}

	@Test
	public void theGuideImagesGoOnATapAndTheRightOneEndsTheFirstRun() throws Exception {
		InitiateFragmentActivity activity = ShellTestSupport.launch().get();
		assertTrue(shown(activity, R.id.img_reminder_left));
		assertTrue(shown(activity, R.id.img_reminder_right));

		// Hiding the left image leaves the first-run flag set; only the right image clears it.
		click(activity, R.id.img_reminder_left);
		assertFalse(shown(activity, R.id.img_reminder_left));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppFirstOpen", true));
		click(activity, R.id.img_reminder_right);
		assertFalse(shown(activity, R.id.img_reminder_right));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("AppFirstOpen", true));
	}

	@Test
	public void theStartSkipsOnlineFilterValuesThatAreNoNumbers() throws Exception {
		File config = File.createTempFile("online-config", ".properties");
		config.deleteOnExit();
		System.setProperty("umeng.onlineConfig", config.getPath());
		try {
			// A filter value that is not a number must not break the first launch.
			Files.write(config.toPath(), "FilterMins=abc\n".getBytes());
			ShellTestSupport.launch();
			// The second launch relaunches on a fresh device with a new file: the empty and "x"
			// entries between bars are skipped, leaving 7 and 9.
			Files.write(config.toPath(), "FilterMins=2880\nFilterMarket=zenrevik\nFilterBooksId=7||x|9\nFilterBooksText=abc\n".getBytes());
			ShellTestSupport.launch();
			assertEquals(new HashSet<Object>(Arrays.asList(7, 9)), AppConstants.FILTER_BOOKS);
			assertEquals("abc", AppConstants.FILTER_BOOKTEXT[0]);
		} finally {
			System.clearProperty("umeng.onlineConfig");
			// The filter state is static in AppConstants, so it is reset here so that later tests
			// do not filter.
			AppConstants.HAS_FILTER = false;
			AppConstants.FILTER_BOOKS.clear();
			AppConstants.FILTER_BOOKTEXT = new String[0];
		}
	}
}
