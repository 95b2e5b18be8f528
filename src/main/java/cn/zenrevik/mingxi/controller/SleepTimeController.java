/*
 * Edits the stop-after-minutes timer. The constructor copies PlayerState.SLEEP_TIME_MODE into
 * timeMode, and init checks the matching radio button; for the custom mode it also shows the
 * custom row with the stored minutes. SleepTimeClickListener then changes timeMode. apply writes
 * the choice back to PlayerState and cancels or restarts the shared SleepTimerController, and it
 * switches off the episode-count timer whenever a time is set. Apart from init, parseCustomTime is
 * the only code here that changes customMinutes.
 */
package cn.zenrevik.mingxi.controller;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.PlayerState;

/** 时间定时视图控制器　 */
public class SleepTimeController implements View.OnClickListener {

	FragmentActivity activity;
	View rootView;
	/**
	 * Preset minutes, 134217872 for custom, or -1 for off; package-visible for the click listener.
	 */
	int timeMode;
	EditText customTimeEdit;
	/** 单选按钮的点击监听器 */
	private View.OnClickListener radioClickListener = new SleepTimeClickListener(this);
	/** 自定义时间(单位/分钟) */
	private int customMinutes = 10;

	public SleepTimeController(View rootView, FragmentActivity activity) {
		this.activity = activity;
		this.rootView = rootView;
		timeMode = PlayerState.SLEEP_TIME_MODE;
		init();
	}

	/** 判空 */
	private boolean isInputEmpty() {
		// Counts null text, an empty string, the literal text null and any exception while reading
		// as empty.
		try {
			String text = customTimeEdit.getText().toString();
			if (text != null && !text.equals("") && !text.equals("null")) {
				return false;
			}
		} catch (Exception e) {
		}
		return true;
	}

	/** 校验其合理性，包括只能为数字、不能为0（或以0开头）以及须小于1440 */
	final boolean parseCustomTime() {
		try {
			String text = customTimeEdit.getText().toString();
			// A leading 0 clears the field with a toast, and any non-digit clears it without one.
			// Both return false and keep the old customMinutes; for example, "05" fails at the
			// first character and "1a" fails at the second.
			for (int i = 0; i < text.length(); i++) {
				if (i == 0
						&& "0".indexOf(""
								+ text.substring(i, i + 1)) == 0) {
					customTimeEdit.setText("");
					CommonUtil.showToast(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
					return false;
				}
				if ("0123456789".indexOf(""
						+ text.substring(i, i + 1)) == -1) {
					customTimeEdit.setText("");
					return false;
				}
			}
			// Empty text passes the loop unchecked, so parseInt throws and the catch returns
			// false; digit strings too long for an int throw the same way.
			customMinutes = Integer.parseInt(text);
			// Values of 1440 or more clear the field and fall back to 10, yet the method still
			// returns true; for example, 1500 leaves customMinutes at 10.
			if (customMinutes >= 1440) {
				customTimeEdit.setText("");
				CommonUtil.showToast(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24);
				customMinutes = 10;
			}
			if (customMinutes == 0) {
				customTimeEdit.setText("");
				CommonUtil.showToast(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
				customMinutes = 10;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/** 初始化 */
	public final void init() {
		rootView.findViewById(R.id.sleep_time_back).setOnClickListener(this);
		rootView.findViewById(R.id.custom_layout).setVisibility(View.GONE);
		switch (timeMode) {
		case 10:
			((RadioButton) rootView.findViewById(R.id.sleep_time_1))
					.setChecked(true);
			break;
		case 20:
			((RadioButton) rootView.findViewById(R.id.sleep_time_2))
					.setChecked(true);
			break;
		case 30:
			((RadioButton) rootView.findViewById(R.id.sleep_time_3))
					.setChecked(true);
			break;
		case 60:
			((RadioButton) rootView.findViewById(R.id.sleep_time_4))
					.setChecked(true);
			break;
		case 90:
			((RadioButton) rootView.findViewById(R.id.sleep_time_5))
					.setChecked(true);
			break;
		case 134217872: // 自定义时间模式
			((RadioButton) rootView.findViewById(R.id.sleep_time_6))
					.setChecked(true);
			rootView.findViewById(R.id.custom_layout).setVisibility(
					View.VISIBLE);
			// -1 means no custom value has been stored, so the field shows 10, the same as the
			// default of customMinutes.
			if (PlayerState.SLEEP_CUSTOM_MINS != -1) {
				customMinutes = PlayerState.SLEEP_CUSTOM_MINS;
				((EditText) rootView.findViewById(R.id.sleep_custom_number))
						.setText("" + PlayerState.SLEEP_CUSTOM_MINS);
			} else {
				((EditText) rootView.findViewById(R.id.sleep_custom_number))
						.setText("10");
			}
			break;
		}
		((RadioButton) rootView.findViewById(R.id.sleep_time_0))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_time_1))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_time_2))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_time_3))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_time_4))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_time_5))
				.setOnClickListener(radioClickListener);
		((RadioButton) rootView.findViewById(R.id.sleep_time_6))
				.setOnClickListener(radioClickListener);
		// customTimeEdit is null until this line, and both the click listener and apply use it.
		customTimeEdit = (EditText) rootView
				.findViewById(R.id.sleep_custom_number);
		customTimeEdit.setOnFocusChangeListener(new CustomTimeFocusListener(this));
		customTimeEdit.addTextChangedListener(new CustomTimeTextWatcher(this));
	}

	/** 应用定时操作 */
	public final void apply() {
		// 自定义时间为空时恢复默认值
		if (isInputEmpty()) {
			customTimeEdit.setText("10");
		}
		// 改变了睡眠模式
		if (PlayerState.SLEEP_TIME_MODE != timeMode) {
			PlayerState.SLEEP_TIME_MODE = timeMode;
			
			if (PlayerState.SLEEP_TIME_MODE == -1) {
				SleepTimerController.getInstance(activity).cancelSleep(); // 取消定时
			}
			
			// 设置了非默认模式的定时
			if (PlayerState.SLEEP_TIME_MODE != -1) {
				PlayerState.SLEEP_SETS_MODE = -1;
				SleepTimerController.getInstance(activity).cancelSleep(); // 先取消已有定时

				// The custom mode saves customMinutes and uses it. Presets pass the mode itself as
				// minutes and reset SLEEP_CUSTOM_MINS to -1; for example, choosing 30 restarts the
				// timer with 30.
				if (PlayerState.SLEEP_TIME_MODE == 134217872) {
					PlayerState.SLEEP_CUSTOM_MINS = customMinutes;
					SleepTimerController.getInstance(activity).restartSleepTimer(PlayerState.SLEEP_CUSTOM_MINS);
				} else {
					PlayerState.SLEEP_CUSTOM_MINS = -1;
					SleepTimerController.getInstance(activity).restartSleepTimer(PlayerState.SLEEP_TIME_MODE);
				}
			}
		} else { // 未切换定时类型

			// 当时定时类型是自定义时间
			if (PlayerState.SLEEP_TIME_MODE == 134217872) {
				// Only a changed custom value restarts the timer, so applying an unchanged setting
				// again keeps the running countdown.
				if (PlayerState.SLEEP_CUSTOM_MINS != customMinutes) {
					PlayerState.SLEEP_CUSTOM_MINS = customMinutes; // 重设自定义时间为新的时间
					SleepTimerController.getInstance(activity).restartSleepTimer(PlayerState.SLEEP_CUSTOM_MINS); // 重新开始
				}
			}

		}

	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_time_back:
			FragmentManager fm = activity.getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0)
				fm.popBackStack(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			break;
		}
	}

}
