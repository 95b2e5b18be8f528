/*
 * Hides the soft keyboard for the custom sleep-time field whenever that field loses focus.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;

import cn.zenrevik.mingxi.util.CommonUtil;

// 自定义时间输入框焦点监听，失去焦点时隐藏键盘 
class CustomTimeFocusListener implements View.OnFocusChangeListener {

	final SleepTimeController owner;

	CustomTimeFocusListener(SleepTimeController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus acts; SleepTimeClickListener shows the keyboard itself when the custom
		// option is tapped.
		if (!hasFocus) {
			CommonUtil.hideKeyboard(owner.activity, v);
		}
	}
}
