/*
 * Controls the main screen's chrome: the bottom nav and menu buttons, the exit popup held in
 * main_home, and the first-run guide images. The constructor resolves the home activity, and
 * setupViews then applies night mode and registers this object as the click listener.
 * onBackPressed and hasVisibleOverlay inspect the same overlay views purely by visibility.
 * togglePlayingView, showMenu and popBackStack work on the support FragmentManager's back stack.
 * Flags held outside this class, in PlayerState, PlayQueue and AppConstants, decide whether the
 * playing list opens, closes or is refused. onAppExit is static and needs only the activity.
 */
package cn.zenrevik.mingxi.controller;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.fragment.SettingsMenuFragment;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.media.MediaBtnReceiver;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.UmengStats;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

/**
 * Wires the main screen's nav, menu and exit-popup buttons, and decides what each back press
 * closes. The activity passed in must be an InitiateFragmentActivity whose layout is already set,
 * because setupViews casts it and uses its views right away.
 */
public class MainScreenController implements View.OnClickListener {
	
	/**
	 * Held for the controller's whole life; every view lookup and fragment transaction goes
	 * through it.
	 */
	private FragmentActivity activity;
	
	/**
	 * Holds the time of the latest togglePlayingView call, whether or not that call was accepted.
	 */
	private long lastClickTime;
	private boolean active = true;
	/**上一次点击操作的时间戳*/
	private long lastActionTime = 0;
	/**返回HOME时找到的REsolveInfo*/
	private ResolveInfo homeResolveInfo;

	/**
	 * The home activity is resolved once here and reused by launchLauncherActivity. setupViews
	 * runs last so every field is set before any click listener is attached.
	 */
	public MainScreenController(FragmentActivity activity, Bundle savedInstanceState) {
		super();
		this.activity = activity;
		//查找到HOME的ResolveInfo
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		PackageManager pm = activity.getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		homeResolveInfo = info;
		setupViews();
	}
	
	/**
	 * NEW_TASK lets the target start in its own task. Any failure to start is printed and
	 * swallowed, so the caller gets no signal.
	 */
	private void startIntentSafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {
	        activity.startActivity(intent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	/**在App退出时调用*/
	public static void onAppExit(FragmentActivity activity){
		// Copies the push-service switch into RUNNING_PUSH on exit. Both reads default to true
		// when the key is missing.
		PreferenceUtil.putBoolean(AppConstants.RUNNING_PUSH, PreferenceUtil.getBoolean("sp_push_service_control", true));
		// Logs the value just written, read back with the same default.
		Logger.log("BootReciever", "appexit2"+PreferenceUtil.getBoolean(AppConstants.RUNNING_PUSH, true));

		if (PlayerState.SEND_HEADSET_MSG) {// 是否开启耳机模式
			UmengStats.reportEvent("HeadsetCount");
		}

		// 注销一键通广播
		try {
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered. That is caught, so a repeated exit still reaches the teardown below. The
			// media-button flag is only cleared when unregistering succeeds.
			activity.unregisterReceiver(InitiateFragmentActivity.mediaBtnReceiver);
			MediaBtnReceiver.setMediaButtonRegistered(activity, false);
		} catch (IllegalArgumentException e) {
		}
		// Stats are flushed before the play service is disconnected and the download service
		// released.
		UmengStats.flush();
		PlayController.getInstance(activity).disconnectService();
		DownloadServiceController.getInstance(activity).release();
	}
	
	private void setupViews(){
		// Night mode defaults to off when the key has never been written.
		boolean nightModel = PreferenceUtil.getBoolean("sp_night_model", false);
		((InitiateFragmentActivity) activity).setNightMode(nightModel);
		//主界面	
		activity.findViewById(R.id.main_home).setVisibility(View.GONE);
		//默认按钮初始化
		activity.findViewById(R.id.btn_nav).setOnClickListener(this);
		activity.findViewById(R.id.btn_menu).setOnClickListener(this);
		// The popup's three buttons are wired even though setupViews leaves the popup hidden, so
		// they respond whenever onBackPressed shows it.
		activity.findViewById(R.id.pop_btn_exit).setOnClickListener(this);
		activity.findViewById(R.id.pop_btn_return_home).setOnClickListener(this);
		activity.findViewById(R.id.pop_btn_cancel).setOnClickListener(this);

		//首次加载引导图片setVisibility
		if (PreferenceUtil.getBoolean("AppFirstOpen", true)) {
			// Because the default is true, a fresh install shows both guides. Once the flag is
			// false, neither guide is made visible or given a listener.
			activity.findViewById(R.id.img_reminder_left).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.img_reminder_right).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.img_reminder_left).setOnClickListener(this);
			activity.findViewById(R.id.img_reminder_right).setOnClickListener(this);
		}
	}
	
	/**返回HOME主界面*/
	private void launchLauncherActivity() {
		// Hide the exit popup first, so it is not still showing when the user comes back.
		activity.findViewById(R.id.main_home).setVisibility(View.GONE);
		//返回HOME主界面
    	ActivityInfo activityInfo = homeResolveInfo.activityInfo;
        Intent startIntent = new Intent(Intent.ACTION_MAIN);
        startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component, built from the resolved home activity's package and class name,
        // picks the target.
        startIntent.setComponent(new ComponentName(activityInfo.packageName,
                activityInfo.name));
        startIntentSafely(startIntent);
	}
	
	/**注意，此函数封装了try-catch, 进行fragment操作更方便*/
	public final void replaceFragment(int container, Fragment fragment) {
		// commit is asynchronous, so the replace runs on a later pass of the main thread. An
		// IllegalStateException, for example from committing after the state was saved, is
		// swallowed, and the fragment is then not shown at all.
		try {
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(container, fragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The back-stack entry has no name; the pops in this class always go by entry id.
			ft.addToBackStack(null);
			ft.commit();
		} catch (IllegalStateException e) {
		}
	}
	
	/***屏幕显示弹层*/
	public final boolean hasVisibleOverlay() {
		boolean pop_exit_dialog = activity.findViewById(R.id.main_home).getVisibility() == View.VISIBLE;
		boolean player_panel = activity.findViewById(R.id.view_player_panel).getVisibility() == View.VISIBLE;
		boolean view_search = activity.findViewById(R.id.view_search).getVisibility() == View.VISIBLE;
		boolean view_download = activity.findViewById(R.id.view_download).getVisibility() == View.VISIBLE;
		boolean view_local_file = activity.findViewById(R.id.view_local_file).getVisibility() == View.VISIBLE;
		boolean view_local_file_album = activity.findViewById(R.id.view_local_file_album).getVisibility() == View.VISIBLE;
		boolean view_audio_player_select = activity.findViewById(R.id.view_audio_player_select).getVisibility() == View.VISIBLE;
		boolean topview_sort = activity.findViewById(R.id.topview_sort).getVisibility() == View.VISIBLE;
		boolean view_local_sort = activity.findViewById(R.id.view_local_sort).getVisibility() == View.VISIBLE;
		boolean view_album_sort = activity.findViewById(R.id.view_album_sort).getVisibility() == View.VISIBLE;
		boolean view_local_file_repeat = activity.findViewById(R.id.view_local_file).getVisibility() == View.VISIBLE;
		boolean view_timer = activity.findViewById(R.id.view_timer).getVisibility() == View.VISIBLE;
		boolean pop_menu = activity.findViewById(R.id.pop_menu).getVisibility() == View.VISIBLE;
		boolean pop_fav = activity.findViewById(R.id.pop_fav).getVisibility() == View.VISIBLE;

		// True if any listed overlay is VISIBLE. INVISIBLE counts as hidden, the same as GONE.
		return pop_exit_dialog || player_panel || view_search || view_download
				|| view_local_file || view_local_file_album || view_audio_player_select || topview_sort
				|| view_local_sort || view_album_sort || view_local_file_repeat || view_timer
				|| pop_menu || pop_fav;
	}
	

	/**
	 * Closes exactly one layer per press, in the fixed order below. The fragment back stack comes
	 * next, and the exit popup is shown only when nothing else is open. A new overlay must be
	 * added both here and in hasVisibleOverlay.
	 */
	public final void onBackPressed() {
		FragmentManager fm = activity.getSupportFragmentManager();
		// The views are checked top to bottom. With the exit popup and the search view both
		// showing, one press hides only the popup.
		if (activity.findViewById(R.id.main_home).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.main_home).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_player_panel).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_player_panel).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_search).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_search).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_download).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_download).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_local_file).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_local_file).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_local_file_album).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_local_file_album).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_audio_player_select).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_audio_player_select).setVisibility(View.GONE);
			// This panel also notifies AudioSelectController when back closes it.
			AudioSelectController.onClosed();
		} else if (activity.findViewById(R.id.topview_sort).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.topview_sort).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_local_sort).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_local_sort).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_album_sort).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_album_sort).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.view_timer).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.view_timer).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.pop_menu).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.pop_menu).setVisibility(View.GONE);
		} else if (activity.findViewById(R.id.pop_fav).getVisibility()==View.VISIBLE) {
			activity.findViewById(R.id.pop_fav).setVisibility(View.GONE);
		}else if (fm.getBackStackEntryCount() > 0) {
			// FragmentManager.popBackStack only queues the pop, so entry counts read on the lines
			// below still include this top entry.
			fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			// Above 2, SUB_FILE_COUNT only drops by one. At exactly 2 it resets to 0 and a second
			// entry is removed as well, which needs at least two entries on the stack.
			if (PlayerState.SUB_FILE_COUNT > 2) {
				// Counts down one press at a time from above 2, for example 4 to 3 to 2. The press
				// after that removes two entries.
				PlayerState.SUB_FILE_COUNT--;
			} else if (PlayerState.SUB_FILE_COUNT == 2) {
				PlayerState.SUB_FILE_COUNT = 0;
				// The first pop has not run yet, so index count - 2 is the entry just below the
				// top. With four entries this press removes the third and fourth, leaving two.
				fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		} else {
			//主界面
			activity.findViewById(R.id.main_home).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Debounce: a tap within 500 ms of the last accepted one is ignored. For example, taps at
	 * 1000, 1400 and 1600 ms act at 1000 and 1600. Only accepted taps move lastActionTime.
	 */
	public final void togglePlayingView() {
		lastClickTime = System.currentTimeMillis();
		if (lastClickTime - lastActionTime > 500) {
			lastActionTime = lastClickTime;
			// A second accepted tap closes the playing view instead of opening another.
			if (PlayerState.VIEW_PLAYING_SHOWED) {
				popBackStack();
				// The flag is cleared at once, although the queued pop only runs later.
				PlayerState.VIEW_PLAYING_SHOWED = false;
				return;
			}
			// On a restart with nothing playing, all three checks must pass: SD card mounted, more
			// than 10 MB free (exactly 10 is rejected), and a recent book. Otherwise the user gets
			// a toast and nothing opens.
			if (AppConstants.RESTART_APP && !PlayQueue.mPlaying) {
				// The card check runs first, so a missing card shows its own tip and the
				// free-space check never runs.
				if(!CommonUtil.isSdCardMounted()){
					CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_INIT);
					return;
				}
				if(CommonUtil.getAvailableSdSizeMb() <= 10){
					CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
					return;
				}
				// Nothing is playing on this path, so the book to open comes from MusicDatabase's
				// most recent record, not from PlayQueue.
				ChapterBook latest_book = MusicDatabase.getInstance().getLatestRecent();
				if (latest_book == null) {
					CommonUtil.showToast(AppConstants.TIP_PLAYING_NONE);
					return;
				} else {
					// An open list is popped first, so the new list replaces it instead of
					// stacking on top.
					if (PlayerState.VIEW_LIST_SHOWED) {
						// This pop and the replace below are queued on the same manager, so the
						// old list goes before the new one is added.
						popBackStack();
						PlayerState.VIEW_LIST_SHOWED = false;
					}
					// Opens in layout_player_mint with the extra true argument, as
					// ListenHistoryController does for its rows.
					replaceFragment(R.id.layout_player_mint, new PlayingFragment(latest_book, true));	
				}
			} else {
				if (PlayerState.VIEW_LIST_SHOWED) {
					popBackStack();
				}
				// Otherwise the list opens for the book already in the playback session.
				replaceFragment(R.id.layout_player_mint, new PlayingFragment(PlayQueue.mCurBook));
			}
		}
	}
	
	/**
	 * Removes only the top entry. Does nothing on an empty stack.
	 */
	public final void popBackStack() {
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
	
	/**底部操作按钮-Menu*/
	public final void showMenu() {
		// Opens the menu only when no overlay is up and the menu is not already shown.
		if (!hasVisibleOverlay() && !PlayerState.VIEW_MENU_SHOWED) {
			// The menu fragment gets a back-stack entry, so a back press or popBackStack closes it
			// like any other fragment.
			replaceFragment(R.id.panel_menu, new SettingsMenuFragment());
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav:
			togglePlayingView();
			break;
		// 弹出PoPMenu  
		case R.id.btn_menu:
			showMenu();
			break;
		// 退出
		case R.id.pop_btn_exit:
			// Runs the exit cleanup, then closes the screen; the play service ends the process.
			onAppExit(activity);
			// finish is called after onAppExit, so the teardown runs while the activity is still
			// usable.
			activity.finish();
			break;
		// 返回桌面  
		case R.id.pop_btn_return_home:
			launchLauncherActivity();
			break;
		// 取消
		case R.id.pop_btn_cancel:
			// Cancel only hides the popup, the same effect as a back press while the popup is
			// showing.
			activity.findViewById(R.id.main_home).setVisibility(View.GONE);
			break;
		//第一次打开APP时展示的图片引导
		case R.id.img_reminder_left:
			activity.findViewById(R.id.img_reminder_left).setVisibility(View.GONE);
			break;
		//第一次打开APP时展示的图片引导
		case R.id.img_reminder_right:
			activity.findViewById(R.id.img_reminder_right).setVisibility(View.GONE);
			// Only this image clears the first-open flag. Dismissing just the left one shows both
			// again on the next launch.
			PreferenceUtil.putBoolean("AppFirstOpen", false);
			break;
		}
	}

}
