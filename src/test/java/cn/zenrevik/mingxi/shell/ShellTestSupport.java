/*
 * Shared base and static helpers for the shell tests: launch calls prepare then start, and stop
 * closes the content server that prepare opened.
 */
package cn.zenrevik.mingxi.shell;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import cn.zenrevik.mingxi.TestDevice;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;
import cn.zenrevik.stub.ContentServer;

/**
 * After TestDevice drops the singletons, the shell's flags are set back, then the app starts on a
 * phone (ShellHost) beside the content stand-in: each test of a subclass starts so.
 */
public abstract class ShellTestSupport {

	protected InitiateFragmentActivity activity;

	@Before
	public void launchApp() throws Exception {
		activity = launch().get();
	}

	@After
	public void stopApp() {
		stop();
	}

	static ContentServer server;

	static ActivityController<InitiateFragmentActivity> launch() throws Exception {
		prepare();
		return start();
	}

	static void prepare() throws Exception {
		// Stops any server left by an earlier launch before the device is reset and a new server
		// is started.
		stop();
		TestDevice.reset();
		PlayerState.VIEW_MENU_SHOWED = false;
		PlayerState.VIEW_PLAYING_SHOWED = false;
		PlayerState.VIEW_LIST_SHOWED = false;
		PlayerState.SUB_FILE_COUNT = 0;
		PlayerState.SLEEP_TIME_MODE = -1;
		PlayerState.SLEEP_SETS_MODE = -1;
		PlayerState.SLEEP_CUSTOM_MINS = -1;
		AppConstants.RESTART_APP = true;
		server = TestDevice.startServer();
		ShellHost.prepare();
	}

	static ActivityController<InitiateFragmentActivity> start() {
		return TestDevice.startApp();
	}

	static void stop() {
		TestDevice.stopServer(server);
		server = null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles after the click so that work the click posted has run before the test asserts.
	 */
	static void click(android.app.Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Reads only the view's own visibility, so a visible view inside a hidden parent still counts
	 * as shown.
	 */
	static boolean shown(InitiateFragmentActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
