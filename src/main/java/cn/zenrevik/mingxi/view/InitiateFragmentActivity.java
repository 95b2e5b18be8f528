/*
 * Main screen of the app: onCreate sets up analytics, device and IP information, the content
 * filter from online configuration, the playback and download controllers, background services and
 * the media-button receiver. It then opens a pushed book if the launch intent carries one. Many
 * results are published through static fields on AppConstants and PlayerState. The volume keys and
 * the volume button show a panel driven by VolumeController, and the back key is delegated to
 * MainScreenController. The options menu offers settings, a night-mode toggle and exit.
 */
package cn.zenrevik.mingxi.view;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.bubble.BubbleService;
import cn.zenrevik.mingxi.controller.DownloadServiceController;
import cn.zenrevik.mingxi.controller.MainScreenController;
import cn.zenrevik.mingxi.controller.MainTabsController;
import cn.zenrevik.mingxi.controller.PlayController;
import cn.zenrevik.mingxi.controller.VolumeController;
import cn.zenrevik.mingxi.fragment.BookFragment;
import cn.zenrevik.mingxi.library.NightModeManager;
import cn.zenrevik.mingxi.media.CapabilityChecker;
import cn.zenrevik.mingxi.media.MediaBtnReceiver;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.pushservice.MessageService;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.UmengStats;

import com.umeng.analytics.MobclickAgent;

/**
 * Main activity. PlayerState.MainActivity points at it from onCreate on.
 */
public class InitiateFragmentActivity extends FragmentActivity {

	/**
	 * One receiver instance shared by the whole process; onCreate registers it with the highest
	 * priority.
	 */
	public static MediaBtnReceiver mediaBtnReceiver = new MediaBtnReceiver();

	private MainScreenController menuController;

	private MainTabsController stateSaver;

	private VolumeController volumeDialog;

	private LinearLayout nightModeLayer;

	/**
	 * Static and filled lazily, either by the volume button or on each key press, so it can be
	 * null until one of those runs.
	 */
	static AudioManager audioManager;

	/**
	 * Looks up an online parameter by key; if that is null or empty, it retries with the text of
	 * the given string resource as the key, and the result can still be null.
	 */
	private String getConfigString(String key, int resId) {
		String result = MobclickAgent.getConfigParams(this, key);
		if (result == null || result.equals("")) {
			result = MobclickAgent.getConfigParams(this, getApplicationContext().getString(resId));
		}

		return result;
	}

	private void updateVolume(int currentVolume) {
		// The panel is made visible before the controller is created or updated, so every volume
		// change also reopens it.
		View volumePanel = findViewById(R.id.bf_volume_pop);
		volumePanel.setVisibility(View.VISIBLE);
		if (volumeDialog == null) {
			volumeDialog = new VolumeController(InitiateFragmentActivity.this, audioManager);
		}
		volumeDialog.setVolumeProgress(currentVolume);
	}

	private void registerMediaButton(boolean isRegister) {
		// Priority Integer.MAX_VALUE asks to receive media-button broadcasts ahead of other
		// receivers.
		IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		mediaFilter.setPriority(Integer.MAX_VALUE);

		if (isRegister) {
			registerReceiver(mediaBtnReceiver, mediaFilter);
		} else {
			// Unregistering needs an earlier registration, since unregisterReceiver throws
			// IllegalArgumentException for a receiver it does not know.
			unregisterReceiver(mediaBtnReceiver);
		}
		// The registration state is recorded for MediaBtnReceiver whichever way the call goes.
		MediaBtnReceiver.setMediaButtonRegistered(this, isRegister);
	}

	private void handlePushIntent() {
		// Runs on every creation: the message notification is cleared and the start time is stored
		// even when there is no push extra.
		MessageService.cancelNotification();
		PreferenceUtil.putLong(AppConstants.START_TIME, System.currentTimeMillis());
		Intent intent = this.getIntent();
		String notify = intent.getStringExtra(AppConstants.PUSH_MESSAGE);

		if (notify != null) {
			UmengStats.reportEventWithLabel("PushNotification", "打开推送通知");
			// Only an OPEN_DETAIL message that carries a Book extra opens a screen; other push
			// messages are only counted.
			if (notify.equals(AppConstants.OPEN_DETAIL)) {
				Book book = (Book) intent.getSerializableExtra(AppConstants.PUSH_BOOK);
				if (book != null) {
					FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
					fm.replace(R.id.main_fragment, new BookFragment(book));
					fm.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
					fm.addToBackStack(null);
					fm.commit();
				}
			}
		}
	}

	private void loadFilterConfig() {
		String result;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
			// The start-time preference key includes versionName, so each installed version starts
			// its own filter window.
			AppConstants.SP_START_MINS = packageInfo.versionName + "sp_start_mills";
			ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			AppConstants.UMENG_CHANNEL_STR = appInfo.metaData.getString("UMENG_CHANNEL");
			// A channel stored as a number in the manifest metadata is read as an int and turned
			// into text; it becomes "-1" when absent.
			if (AppConstants.UMENG_CHANNEL_STR == null)
				AppConstants.UMENG_CHANNEL_STR = appInfo.metaData.getInt("UMENG_CHANNEL", -1) + "";

			result = getConfigString("FilterMins", R.string.umeng_filter_minutes);
			// An empty, absent or non-numeric FilterMins leaves all filter fields unchanged.
			if (result == null || result.equals(""))
				return;
			AppConstants.FILTER_MINS = Integer.parseInt(result);
			// A FILTER_MINS of 0 turns filtering off. Otherwise the filter applies during the
			// first FILTER_MINS minutes after this version's first start: with 1440 and a stored
			// start of 1000, minute 2000 (difference 1000) still filters, but minute 2500
			// (difference 1500) does not.
			if (AppConstants.FILTER_MINS != 0) {
				int currentTimeMins = (int) (System.currentTimeMillis() / 60000);
				int startTimeMins = PreferenceUtil.getInt(AppConstants.SP_START_MINS, 0);
				if (startTimeMins == 0 || (currentTimeMins - startTimeMins) < AppConstants.FILTER_MINS) {
					if (startTimeMins == 0) {
						// The first start is stored before the market check, so the window begins
						// on the first run even for channels that are not filtered.
						PreferenceUtil.putInt(AppConstants.SP_START_MINS, currentTimeMins);
					}

					result = getConfigString("FilterMarket", R.string.umeng_filter_market);
					if (result == null || result.equals(""))
						return;

					// The channel is matched as a substring of the whole FilterMarket text, so the
					// text "ab|cd" matches the channel "ab".
					if (result.contains(AppConstants.UMENG_CHANNEL_STR)) {
						AppConstants.HAS_FILTER = true;
						result = getConfigString("FilterBooksId", R.string.umeng_filter_book);
						if (result != null && !result.equals("")) {
							// Ids are split on '|'; a part that is not an int is skipped. They are
							// added to FILTER_BOOKS without clearing it first.
							String[] booksId = result.split("\\|");
							int length = booksId.length;
							for (int i = 0; i < length; i++) {
								String bookId = booksId[i];
								try {
									AppConstants.FILTER_BOOKS.add(Integer.parseInt(bookId));
								} catch (NumberFormatException e) {
								}
							}
						}
						result = getConfigString("FilterBooksText", R.string.umeng_filter_book_text);
						if (result != null && !result.equals("")) {
							// Unlike the id list, the text list replaces FILTER_BOOKTEXT rather
							// than adding to it.
							AppConstants.FILTER_BOOKTEXT = result.split("\\|");
						}
					}

				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void bindVolumeButton() {
		View imVolume = findViewById(R.id.im_volume);
		imVolume.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each press is counted, then the panel opens at the current music stream volume
				// without changing it.
				UmengStats.reportEvent("ClickVolBtnEvent");
				if (audioManager == null) {
					audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				}
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				updateVolume(currentVolume);
			}
		});
	}

	private void createShortcut() {
		try {
			// Both the preference flag and the launcher query guard against adding a second
			// shortcut; the flag is set only after the broadcast is sent.
			boolean flag = PreferenceUtil.getBoolean("created_shortcut", false);
			if (!flag && !shortcutExists()) {
				Intent addShortCutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				addShortCutIntent.putExtra("duplicate", false);
				addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_launcher));
				addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(getApplicationContext(), InitiateFragmentActivity.class));
				sendBroadcast(addShortCutIntent);
				PreferenceUtil.putBoolean("created_shortcut", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// A failed launcher query is treated as an existing shortcut
	private boolean shortcutExists() {
		ContentResolver cr = getContentResolver();
		Uri uri = Uri.parse("content://com.android.launcher2.settings/favorites?notify=true");
		try {
			// Looks for a favourite whose title equals the app name; the cursor is closed on both
			// result paths, and a null cursor means no shortcut.
			Cursor c = cr.query(uri, new String[] { "title", "iconResource" }, "title=?", new String[] { getString(R.string.app_name) }, null);
			if (c != null && c.getCount() > 0) {
				c.close();
				return true;
			}
			if (c != null)
				c.close();
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Shows or hides the night overlay and tells NightModeManager; this method does not write
	 * sp_night_model, which the menu reads to choose the next state.
	 */
	public final void setNightMode(boolean isNightLimit) {
		nightModeLayer = (LinearLayout) findViewById(R.id.night_mode_panel);
		if (isNightLimit) {
			findViewById(R.id.night_mode_panel).setVisibility(View.VISIBLE);
			// The overlay's darkness comes from its background alpha, which is set to
			// AppConstants.NIGHT_MODE_VALUE each time night mode is switched on.
			nightModeLayer.getBackground().setAlpha(AppConstants.NIGHT_MODE_VALUE);
			NightModeManager.getInstance().setNightMode(true);
		} else {
			findViewById(R.id.night_mode_panel).setVisibility(View.GONE);
			NightModeManager.getInstance().setNightMode(false);
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Sets the analytics session continuation interval to one hour (3,600,000 ms).
		MobclickAgent.setSessionContinueMillis(3600000L);

		PlayerState.MainActivity = this;
		Logger.d("InitiateFragmentActivity", "onCreate(Bundle savedInstanceState)");
		setContentView(R.layout.slide_container);
		// UmengStats gets its context here, before handlePushIntent reports through it.
		UmengStats.init(this);
		AppInfo.init(this);
		loadFilterConfig();
		PlayerState.isAppActivityOpened = true;

		if (!CommonUtil.isSdCardMounted())
			CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);

		if (!NetworkUtil.isNetworkAvailable())
			CommonUtil.showLongToast(AppConstants.TIP_NO_NETWORD);

		// The format check runs only while sp_support_media_new is unset; the bitrate and format
		// values are then read from preferences.
		if (PreferenceUtil.getInt("sp_support_media_new", -1) == -1)
			CapabilityChecker.checkSupportedFormats(InitiateFragmentActivity.this);
		AppConstants.SUPPORT_BITRATE = PreferenceUtil.getString("sp_support_bitrate");
		AppConstants.SUPPORT_FORMAT = PreferenceUtil.getString("sp_support_format");

		// IP details are fetched on a separate thread, so the AppConstants IP fields may still
		// hold earlier values while the rest of onCreate runs.
		new Thread(new IpInfoFetcher(this)).start();

		menuController = new MainScreenController(this, savedInstanceState);
		stateSaver = new MainTabsController(this, savedInstanceState);

		PlayController.getInstance(this).onShow();
		DownloadServiceController.getInstance(this);
		createShortcut();

		Logger.d("InitiateFragmentActivity",
				"DEVICE_ID = " + AppInfo.DEVICE_ID + "; VERSION_CODE = " + AppInfo.VERSION_CODE + "; VERSION_NAME = " + AppInfo.VERSION_NAME + "; INSTALL_SOURCE = "
						+ AppInfo.INSTALL_SOURCE);
		Logger.log("BootReciever", "appcreate()" + PreferenceUtil.getBoolean(AppConstants.RUNNING_PUSH, true));
		// The bubble service starts unless sp_buble_control was set to false; the message service
		// is started every time.
		boolean bubbleEnabled = PreferenceUtil.getBoolean("sp_buble_control", true);
		if (bubbleEnabled) {
			startService(new Intent(this, BubbleService.class));
		}

		startService(new Intent(this, MessageService.class));
		PreferenceUtil.putBoolean(AppConstants.RUNNING_PUSH, false);

		registerMediaButton(true);

		// Runs after the controllers are built, so a pushed book page replaces main_fragment last.
		handlePushIntent();

		bindVolumeButton();
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 3, 1 and 4 are the ones onOptionsItemSelected and onPrepareOptionsMenu act on;
		// item 1's title and icon show the action a tap will take.
		menu.add(Menu.NONE, 3, Menu.NONE, R.string.main_menu_option).setIcon(R.drawable.menu_option_btn);
		if (PreferenceUtil.getBoolean("sp_night_model", false)) {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.main_menu_lights).setIcon(R.drawable.menu_light_on_btn);
		} else {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.main_menu_night).setIcon(R.drawable.menu_light_off_btn);
		}
		menu.add(Menu.NONE, 4, Menu.NONE, R.string.main_menu_exit).setIcon(R.drawable.menu_exit_btn);
		return true;
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Exit cleanup runs on destroy as well as from the exit menu item, but not when the screen
		// is only re-created (for example on rotation).
		if (isFinishing())
			MainScreenController.onAppExit(this);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// The AudioManager is fetched on every key event, which also fills the static field
			// that the volume button uses.
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP: {
				// Volume keys are consumed here: the music stream is changed with system sound and
				// vibration suppressed, then the panel shows the new level.
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				updateVolume(currentVolume);
				return true;
			}
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				updateVolume(currentVolume);
				return true;
			}
			case KeyEvent.KEYCODE_BACK:
				// Back and search are both consumed; back is handled entirely by
				// MainScreenController.
				menuController.onBackPressed();
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}
		} catch (Exception e) {
			// Any failure falls back to the default key handling.
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		boolean flag = true;

		switch (item.getItemId()) {

		// Toggles night mode from the stored preference: with sp_night_model true,
		// setNightMode(false) hides the overlay.
		case 1:
			boolean b = PreferenceUtil.getBoolean("sp_night_model", false);
			setNightMode(!b);
			break;
		case 3:
			if (menuController != null)
				menuController.showMenu();
			break;
		case 4:
			MainScreenController.onAppExit(this);
			finish();
			break;
		case 2:
			break;
		default:
			flag = super.onContextItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public final void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// While MainScreenController shows an overlay, returning false suppresses the menu;
		// otherwise item 1 is refreshed to the current night-mode state each time the menu opens.
		if (!menuController.hasVisibleOverlay()) {
			MenuItem itemNight = menu.findItem(1);
			boolean b = PreferenceUtil.getBoolean("sp_night_model", false);
			if (b) {
				itemNight.setTitle(R.string.main_menu_lights);
				itemNight.setIcon(R.drawable.menu_light_on_btn);
			} else {
				itemNight.setTitle(R.string.main_menu_night);
				itemNight.setIcon(R.drawable.menu_light_off_btn);
			}
			return super.onPrepareOptionsMenu(menu);
		} else {
			return false;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save failures are printed rather than propagated, and the superclass state has already
		// been saved by then.
		try {
			stateSaver.saveState(outState);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
