/*
 * Passes edit events on to SleepTimeController. Only afterTextChanged acts, and it hands all
 * parsing to the owner, so every keystroke, paste or programmatic setText triggers a parse.
 */
package cn.zenrevik.mingxi.controller;

import android.text.Editable;
import android.text.TextWatcher;

// 自定义时间输入框内容监听，每次输入后校验并记下分钟数
class CustomTimeTextWatcher implements TextWatcher {

	/**
	 * Parsing always runs against the controller that created this watcher.
	 */
	final SleepTimeController owner;

	CustomTimeTextWatcher(SleepTimeController owner) {
		this.owner = owner;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An illegal entry clears the field, which comes back here with empty text and fails
		// quietly.
		owner.parseCustomTime();
	}
}
