/*
 * Maps taps on seven radio buttons to a value in the owner's timeMode: minutes for a preset, -1
 * for off and 134217872 for the custom mode. The value takes effect only in
 * SleepTimeController.apply. Each preset drops focus from the custom field and hides the custom
 * input row.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.CommonUtil;

/** 时间定时的单选点监听器　 */
class SleepTimeClickListener implements View.OnClickListener {

	final SleepTimeController owner;

	SleepTimeClickListener(SleepTimeController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sleep_time_0:
			// Clearing focus fires CustomTimeFocusListener, which hides any keyboard the custom
			// option left open.
			owner.customTimeEdit.clearFocus();
			owner.timeMode = -1;
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.GONE);
			break;
		case R.id.sleep_time_1:
			owner.customTimeEdit.clearFocus();
			owner.timeMode = 10;
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.GONE);
			break;
		case R.id.sleep_time_2:
			owner.customTimeEdit.clearFocus();
			owner.timeMode = 20;
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.GONE);
			break;
		case R.id.sleep_time_3:
			owner.customTimeEdit.clearFocus();
			owner.timeMode = 30;
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.GONE);
			break;
		case R.id.sleep_time_4:
			owner.customTimeEdit.clearFocus();
			owner.timeMode = 60;
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.GONE);
			break;
		case R.id.sleep_time_5:
			owner.customTimeEdit.clearFocus();
			owner.timeMode = 90;
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.GONE);
			break;
		case R.id.sleep_time_6:
			owner.customTimeEdit.requestFocus(); // 点击自定义菜单获取焦点进入编辑状态
			CommonUtil.toggleKeyboard(owner.activity, owner.customTimeEdit); // 编辑时弹出键盘
			// SleepTimeController.init and apply check for this same value, so all three must
			// change together.
			owner.timeMode = 134217872; // 自定义时间模式
			owner.rootView.findViewById(R.id.custom_layout).setVisibility(
					View.VISIBLE);
			break;
		}
	}
}
