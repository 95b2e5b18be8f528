/*
 * Process-wide player and UI state kept in public static fields, which any class reads or sets
 * directly, with no instance and no synchronization.
 */
package cn.zenrevik.mingxi.util;

import android.support.v4.app.FragmentActivity;

public class PlayerState {
	public static int SUB_FILE_COUNT = 0;

	// 3G和Wifi提示标志位
	public static boolean DOWNLOAD_MOBILE_TIP = false;
	public static boolean PLAY_MOBILE_TIP = false;
	public static boolean IS_BUBBLE_FIRST = false;

	public static boolean isAppActivityOpened = false;
	public static boolean isFirstClickPlayBtn = false;

	/**
	 * Null until a caller assigns an activity, so readers must check for null.
	 */
	public static FragmentActivity MainActivity = null;
	// 防连击
	public static boolean SEARCH_RESULT_CLOSED = true;
	public static boolean IS_CLICK_BOOKDETAIL_DOWNLOAD = true;
	public static boolean VIEW_PLAYING_SHOWED = false;
	public static boolean VIEW_MENU_SHOWED = false;
	public static boolean VIEW_LIST_SHOWED = false;
	public static boolean INIT_SHOWED1 = false;

	/**
	 * The sleep fields use -1 for "not set", except SLEEP_SETS_COUNT, which starts at 0.
	 */
	public static int SLEEP_CUSTOM_MINS = -1;
	public static int SLEEP_TIME_MODE = -1;// 选择的睡眠时间模式
	public static int SLEEP_SETS_MODE = -1;// 选择的睡眠集数模式
	public static int SLEEP_TIME_COUNT = -1;
	public static int SLEEP_SETS_COUNT = 0;

	public static boolean SEND_HEADSET_MSG = false;

}
