/*
 * Static hub between the playback service and the screen. getInstance stores the activity, creates
 * the service connection, click listener and state helper, then starts and binds PlayService.
 * Relay objects held here receive service callbacks, cache progress values in the public static
 * fields and push updates to uiHandler or the ProgressController. onShow must follow getInstance:
 * its first call wires the play buttons and loads the latest recent book, and each call rebuilds
 * the control view from the cached values. disconnectService detaches the player's listeners and
 * queue and unbinds.
 */
package cn.zenrevik.mingxi.controller;

import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.media.PlayBinder;
import cn.zenrevik.mingxi.media.PlayProgressListener;
import cn.zenrevik.mingxi.media.PlayService;
import cn.zenrevik.mingxi.media.PlayStateHelper;
import cn.zenrevik.mingxi.media.PlayStatusListener;
import cn.zenrevik.mingxi.media.PlaybackCallback;
import cn.zenrevik.mingxi.media.PlaybackListener;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.util.Logger;

/**
 * All state is static. Only the first activity passed to getInstance is kept, and it is also
 * handed to PlayQueue.
 */
public final class PlayController {

	static long currentClickTime;
	static FragmentActivity activity;

	/** 进度条的监听 */
	static PlayProgressListener eventListener;
	/** 进度条控制的监听 */
	static PlaybackCallback controlListener;

	/**
	 * Checked by startPlayService to skip a second start and bind.
	 */
	static boolean serviceBound = false;
	/**
	 * Set by initPlayButtons so that onShow wires the buttons and loads the recent book only once.
	 * It is never reset here.
	 */
	private static boolean viewInitialized = false;
	/** 播放按钮，用来改图标 */
	static Button playButton = null;
	/** 播放器 */
	static PlayBinder player = null;
	/** 进度条控制类 */
	static ProgressController progressController = null;

	private static PlayController instance = null;

	private static ServiceConnection playConnection;
	private static PlayStateHelper playStateHelper = null;
	private static View.OnClickListener clickListener;

	/**
	 * Receives what codes 134217729 and 134217730 from MediaControlForwarder and PlayEventRelay,
	 * with the local flag as obj.
	 */
	static PlayStateHandler uiHandler = new PlayStateHandler();

	/** 当前音频总缓存 */
	public static long mTotalBuffer = 0;
	/** 当前音频时长 */
	public static long mDuration = 0;
	/** 当前播放位置 */
	public static long mCurrentPosition = 0;
	/** 当前缓冲 */
	public static long mBuffer = 0;
	static long lastAcceptedClickTime = 0;

	/**
	 * These relays are created once at class load. Each one reads the static fields when called,
	 * so listeners set later still take effect.
	 */
	static PlaybackCallback controlRelay = new ControlRelay();
	public static PlayStatusListener mOnMediaControlListener = new MediaControlForwarder();
	static PlaybackListener sourceListener = new SourceListenerRelay();
	public static PlayProgressListener mPlayEventListener = new PlayEventRelay();  //进度变化回调


	private PlayController() {
	}

	public static PlayController getInstance(FragmentActivity activity) {
		if (instance == null) {
			instance = new PlayController();
			PlayController.activity = activity;
			// The connection, click listener and helper are created before startPlayService, which
			// needs playConnection.
			playConnection = new MediaServiceConnection();
			clickListener = new PlaybackClickListener();
			playStateHelper = new PlayStateHelper();
			PlayQueue.mActivity = activity;
			startPlayService();
		}
		return instance;
	}

	/**绑定启动PlayService*/
	protected static void startPlayService() {
		if (!serviceBound) {
			Intent startIntent = new Intent(activity, PlayService.class);
			// Calling startService before bindService makes this a started service, so it keeps
			// running after unbindService in disconnectService.
			activity.startService(startIntent);
			activity.bindService(new Intent(activity, PlayService.class), playConnection, Service.BIND_AUTO_CREATE);
		}
	}

	/**替换fragment*/
	static void replaceFragment(int container, Fragment fragment) {
		// Unlike MainScreenController.replaceFragment, exceptions from this transaction reach the caller.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.replace(container, fragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Adding to the back stack lets Back return to the replaced fragment.
		ft.addToBackStack(null);
		ft.commit();
	}

	/**更新play button UI*/
	public static void updatePlayButton() {
		// Needs playStateHelper from getInstance and playButton from initPlayButtons, so it must
		// not run before the first onShow.
		if (!playStateHelper.isPlaying()) {
			playButton.setBackgroundResource(R.drawable.btn_mint_play);
		} else {
			playButton.setBackgroundResource(R.drawable.btn_mint_pause);
		}
	}

	private static void initPlayButtons() {
		viewInitialized = true;
		activity.findViewById(R.id.btn_play_backward_mint).setOnClickListener(clickListener);
		activity.findViewById(R.id.btn_play_forward_mint).setOnClickListener(clickListener);
		playButton = (Button) activity.findViewById(R.id.btn_play_or_pause_mint);
		playButton.setOnClickListener(clickListener);
		updatePlayButton();
	}

	/**控制播放进度条*/
	static void showControl() {
		// Reuses the current ProgressController, which stays null until createControlView has run
		// once.
		progressController.initViews();
	}

	/** 创建播控view */
	static void createControlView() {
		progressController = new ProgressController(activity);
		progressController.initViews();
		// Seeds the new view with the values cached by PlayEventRelay, so a recreated view shows
		// the last known progress at once.
		progressController.updatePlayback(mTotalBuffer, mDuration, mCurrentPosition, mBuffer);
		progressController.setListener(mOnMediaControlListener);
	}

	public void onShow() {
		if (!viewInitialized) {
			initPlayButtons();
			// On the first show, the most recent book from the database becomes PlayQueue's
			// current book.
			ChapterBook book = MusicDatabase.getInstance().getLatestRecent();
			PlayQueue.setCurrentBook(book);
		}
		createControlView();
	}

	/**
	 * 如果需要指定activity接收播放事件
	 */
	public void setEventListener(PlayProgressListener listener) {
		eventListener = listener;
	}

	/**
	 * 如果需要指定activity响应播放控制事件
	 */
	public void setControlListener(PlaybackCallback listener) {
		controlListener = listener;
	}

	/**
	 * 断开服务，停止获取播放状态
	 */
	public void disconnectService() {
		Logger.d("MainPlayController", "disconnect()");
		// When player is null, clearing its listeners and queue is skipped.
		if (player != null) {
			player.clearUiListener();
			player.clearStateListener();
			player.clearEventListener();
			player.clearQueue();
		}
		// The exit broadcast is sent only when this bindService call returns true, and the
		// connection is then unbound.
		if (activity.bindService(new Intent(activity, PlayService.class), playConnection, Service.BIND_AUTO_CREATE)) {
			Logger.d("MainPlayController", "disconnect");
			activity.unbindService(playConnection);
			Intent intent2 = new Intent("kw.mingxi.exit");
			activity.sendBroadcast(intent2);
		}
	}

	/**
	 * 清除事件监听
	 */
	public void clearEventListener() {
		eventListener = null;
	}

	/**
	 * 清除控制监听
	 */
	public void clearControlListener() {
		controlListener = null;
	}
}
