/*
 * Drives the menu view. The two-argument constructor stores the view in a static field, marks the
 * menu as shown in PlayerState, wires the menu rows and the cache-clear dialog buttons, and loads
 * each checkbox from preferences. A click either pushes a new page into central_content on the
 * back stack, shows or hides the cache tip, opens the app store or an external address, or exits.
 * The class also listens for night-mode changes so the checkbox follows changes made elsewhere.
 * closeMenu must run when the menu goes away, because it clears the static view and lets the top
 * menu bar take clicks again.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.fb.a_2;
import com.umeng.fb.c_2;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.AboutFragment;
import cn.zenrevik.mingxi.fragment.FileChooserFragment;
import cn.zenrevik.mingxi.fragment.SleepTimeFragment;
import cn.zenrevik.mingxi.fragment.SleepSetsFragment;
import cn.zenrevik.mingxi.fragment.WantBookFragment;
import cn.zenrevik.mingxi.library.NightModeListener;
import cn.zenrevik.mingxi.library.NightModeManager;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CacheCleaner;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.UmengStats;

/** 菜单视图控制　 */
public class MenuController implements View.OnClickListener, NightModeListener {

	/**
	 * Package-visible so MenuCheckListener can reach the host activity; it stays null with the
	 * no-argument constructor, so init and onClick need the two-argument one.
	 */
	FragmentActivity activity;
	/**
	 * Static, so each new MenuController replaces it. onNightModeChanged on any registered instance
	 * then updates the most recently built menu. It stays null until the two-argument constructor
	 * runs, and the no-argument constructor leaves it alone; closeMenu sets it back to null.
	 */
	private static View rootView;
	private TextView saveDirText;
	/**
	 * One listener shared by all six bound checkboxes; it tells them apart by view id.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new MenuCheckListener(this);
	
	/**
	 * Sets no fields; onNightModeChanged still works on such an instance because it reads only the
	 * static rootView.
	 */
	public MenuController() {
	}

	public MenuController(View rootView, FragmentActivity activity) {
		Logger.d("MenuController", "MenuController()");
		this.activity = activity;
		MenuController.rootView = rootView;
		// Set before init and cleared only in closeMenu.
		PlayerState.VIEW_MENU_SHOWED = true;
		init();
	}

	/** 初始化视图 */
	public final void init() {
		// Registers this instance so onNightModeChanged keeps the night-mode checkbox in step.
		NightModeManager.getInstance().setListener(this);
		saveDirText = (TextView) rootView.findViewById(R.id.save_dir_text);
		// Falls back to /mnt/sdcard when no save_dir has been stored.
		saveDirText.setText(PreferenceUtil.getStringWithDefault("save_dir",
				"/mnt/sdcard"));
		// The top menu bar takes no clicks while the menu is open; closeMenu turns this back on.
		activity.findViewById(R.id.top_menu_layout).setClickable(false);
		rootView.findViewById(R.id.back_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_rank_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_search_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_feedback_layout).setOnClickListener(
				this);
		rootView.findViewById(R.id.menu_want_layout).setOnClickListener(this);
		rootView.findViewById(R.id.save_dir_layout).setOnClickListener(this);
		// The update row is made visible and clickable only here, so it stays hidden for the sx
		// channel.
		if (!AppConstants.UMENG_CHANNEL_STR.equals("sx")) {
			rootView.findViewById(R.id.menu_update_layout).setVisibility(
					View.VISIBLE);
			rootView.findViewById(R.id.menu_update_layout).setOnClickListener(
					this);
		}
		rootView.findViewById(R.id.menu_about_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_other_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_exit_layout).setOnClickListener(this);
		rootView.findViewById(R.id.menu_clean_cache).setOnClickListener(this);
		// The dialog buttons are in the activity layout, not the menu view, so they are looked up
		// on the activity.
		activity.findViewById(R.id.dialog_clear_cache_sure_btn).setOnClickListener(this);
		activity.findViewById(R.id.dialog_clear_cache_cancel_btn).setOnClickListener(this);
		// When no preference is stored, night mode defaults to unchecked and the other five boxes
		// to checked.
		bindCheckBox(R.id.night_mode_checkbox,
				"sp_night_model", false);
		bindCheckBox(R.id.headphone_pause_checkbox,
				"sp_headphone_pause", true);
		bindCheckBox(R.id.del_download_with_file_checkbox,
				"sp_del_download_with_file", true);
		bindCheckBox(R.id.headphone_control_checkbox,
				"sp_headphone_control", true);
		bindCheckBox(R.id.push_service_control_checkbox,
				"sp_push_service_control", true);
		bindCheckBox(R.id.bubble_control_checkbox,
				"sp_buble_control", true);
	}
	
    @Override
    public final void onNightModeChanged(boolean isNightMode) {
        // Null before any two-argument constructor and after closeMenu; in both cases the change
        // is ignored.
        if(rootView!=null) {
            if(isNightMode){
                ((CheckBox) rootView.findViewById(R.id.night_mode_checkbox)).setChecked(true);
            }else{
                ((CheckBox) rootView.findViewById(R.id.night_mode_checkbox)).setChecked(false);
            }
        }
    }


	/** 绑定有状态的checkbox */
	private void bindCheckBox(int resId, String key, boolean defVal) {
		CheckBox checkBox = (CheckBox) rootView.findViewById(resId);
		// The listener is attached before setChecked. Loading a stored value that differs from the
		// layout state therefore runs MenuCheckListener, which for the bubble box starts or stops
		// BubbleService.
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		boolean isChecked = PreferenceUtil.getBoolean(key, defVal);
		checkBox.setChecked(isChecked);
	}

	public final void closeMenu() {
		PlayerState.VIEW_MENU_SHOWED = false;
		// Dropping the static view keeps onNightModeChanged from touching a dismissed menu.
		rootView = null;
		activity.findViewById(R.id.top_menu_layout).setClickable(true);
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			FragmentManager fm = activity.getSupportFragmentManager();
			// Pops only the top back-stack entry. An empty stack leaves the screen unchanged.
			if (fm.getBackStackEntryCount() > 0)
				fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		case R.id.menu_rank_layout: {
			// Every page replaces central_content and is added to the back stack, so back_layout
			// or the system back key returns to the previous page.
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.central_content,
					new SleepTimeFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commit();
		}
			break;
		case R.id.menu_search_layout: {
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.central_content,
					new SleepSetsFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commit();
		}
			break;
		case R.id.save_dir_layout:
			// The file chooser opens only when external storage is mounted; otherwise a toast
			// appears and nothing is pushed.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				FragmentTransaction transaction = activity.getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.central_content,
						new FileChooserFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.addToBackStack(null);
				transaction.commit();
			} else {
				CommonUtil.showToast(AppConstants.TIP_NO_SDCARD);
			}
			break;
		case R.id.menu_clean_cache:
			// Only shows the confirmation panel; the cache is cleared when its confirm button is
			// pressed.
			activity.findViewById(R.id.cache_clean_tip_layout).setVisibility(
					View.VISIBLE);
			break;
		case R.id.menu_feedback_layout:
			c_2.a(activity, a_2.AlertDialog);
			c_2.a(activity);
			break;
		case R.id.menu_update_layout:
			// A non-numeric config value counts as 0. With the default "0", the store opens only if
			// VERSION_NUM_CODE is negative.
			int latestVersion = 0;
			try {
				latestVersion = Integer.valueOf(UmengStats.getOnlineConfig("LatestVersionCode", "0"));
			} catch (NumberFormatException e) {
			}
			// Example: an online value of 12 with VERSION_NUM_CODE 10 opens the store page, while
			// 10 or less shows the toast in the else branch.
			if(latestVersion>AppInfo.VERSION_NUM_CODE){
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.zenrevik.mingxi"));
					activity.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
					CommonUtil.showToast("\u672a\u627e\u5230\u5408\u9002\u7684\u5e94\u7528\u5546\u5e97");
				}
			}else{
				CommonUtil.showToast("\u5f53\u524d\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u5566");
			}
			break;
		case R.id.menu_about_layout: {
			FragmentTransaction transaction = activity.getSupportFragmentManager()
					.beginTransaction();
			transaction.replace(R.id.central_content, new AboutFragment());
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commit();
		}
			break;
		case R.id.menu_other_layout:
			Uri uri = Uri.parse("http://www.downloads.example/pa_mbox/shouji/android/ruanjian/neibuapp.apk");
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		case R.id.menu_want_layout: {
			FragmentTransaction transaction = activity.getSupportFragmentManager()
					.beginTransaction();
			// WantBookFragment is the only page here that is built with the activity.
			transaction.replace(R.id.central_content, new WantBookFragment(
					activity));
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.addToBackStack(null);
			transaction.commit();
		}
			break;
		case R.id.menu_exit_layout:
			// Runs the app's exit routine first, then finishes the activity.
			MainScreenController.onAppExit(activity);
			activity.finish();
			break;
		case R.id.dialog_clear_cache_sure_btn:
			activity.findViewById(R.id.cache_clean_tip_layout).setVisibility(View.GONE);
			// Hides the panel first, then shows the text returned by clearCache as a long toast.
			CommonUtil.showLongToast(CacheCleaner.clearCache(activity));
			break;
		case R.id.dialog_clear_cache_cancel_btn:
			activity.findViewById(R.id.cache_clean_tip_layout).setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

}
