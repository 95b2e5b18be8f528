/*
 * Edits the stop-after-N-episodes setting. The constructor copies PlayerState.SLEEP_SETS_MODE into
 * sleepMode, and init checks the matching radio button and hooks all seven buttons to
 * SleepSetsClickListener, which changes only sleepMode. apply copies the choice back to
 * PlayerState, and only when it has changed. Choosing a count switches off the time-based timer,
 * so the two kinds of timer are never set on together from here.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RadioButton;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;

/** 集数定时视图控制器　 */
public class SleepSetsController implements View.OnClickListener {

	/**
	 * Chosen episode count, or -1 for off; package-visible so the click listener can set it.
	 */
	int sleepMode;

	private FragmentActivity activity;
	private View rootView;

	/** 单选按钮的点击监听器 */
	private View.OnClickListener radioClickListener = new SleepSetsClickListener(this);

	public SleepSetsController(View rootView, FragmentActivity activity) {
		this.activity = activity;
		this.rootView = rootView;
		sleepMode = PlayerState.SLEEP_SETS_MODE;
		init();
	}

	/** 初始化 */
	public final void init() {
		rootView.findViewById(R.id.sleep_sets_back).setOnClickListener(this);
		// There is no case for -1 or unlisted values, so the off button is not checked here and
		// keeps its layout state.
		switch (sleepMode) {
		case 1:
			((RadioButton) rootView.findViewById(R.id.sleep_sets_1))
					.setChecked(true);
			break;
		case 2:
			((RadioButton) rootView.findViewById(R.id.sleep_sets_2))
					.setChecked(true);
			break;
		case 3:
			((RadioButton) rootView.findViewById(R.id.sleep_sets_3))
					.setChecked(true);
			break;
		case 5:
			((RadioButton) rootView.findViewById(R.id.sleep_sets_4))
					.setChecked(true);
			break;
		case 10:
			((RadioButton) rootView.findViewById(R.id.sleep_sets_5))
					.setChecked(true);
			break;
		case 15:
			((RadioButton) rootView.findViewById(R.id.sleep_sets_6))
					.setChecked(true);
			break;
		}
		((RadioButton) rootView.findViewById(R.id.sleep_sets_0))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_sets_1))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_sets_2))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_sets_3))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_sets_4))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_sets_5))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_sets_6))
				.setOnClickListener(radioClickListener);
	}

	/** 应用开关睡眠 */
	public final void apply() {
		// An unchanged choice does nothing, not even a broadcast.
		if (PlayerState.SLEEP_SETS_MODE != sleepMode) {
			PlayerState.SLEEP_SETS_MODE = sleepMode;

			if (PlayerState.SLEEP_SETS_MODE != -1) {
				// Turning on an episode limit clears the time mode and its count and cancels the
				// running timer. It then resets the played-episode count to 0 so counting starts
				// fresh.
				PlayerState.SLEEP_TIME_MODE = -1;
				PlayerState.SLEEP_TIME_COUNT = -1;
				SleepTimerController.getInstance(activity).cancelSleep();
				PlayerState.SLEEP_SETS_COUNT = 0;
                CommonUtil.showToast(PlayerState.SLEEP_SETS_MODE + "集后退出");			
			}
			
			// Sent on every change, including a switch to -1.
			Intent intent = new Intent(); 
			intent.setAction("cn.zenrevik.sleep_set");
			activity.sendBroadcast(intent);
		}
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_sets_back:
			FragmentManager fm = activity.getSupportFragmentManager();
			// Pops only the top entry; an empty back stack does nothing.
			if (fm.getBackStackEntryCount() > 0)
				fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		}
	}

}
