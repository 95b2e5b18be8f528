/*
 * Links the correction text box to the "other" checkbox on PlayingPanel.
 */
package cn.zenrevik.mingxi.controller;

import android.text.Editable;
import android.text.TextWatcher;

//纠错输入框的监听，输入内容时勾选"其他"
class ErrorTextWatcher implements TextWatcher {
	final PlayingPanel panel;
	ErrorTextWatcher(PlayingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text can only check the box, never uncheck it, so clearing the field leaves the box
		// checked once anything was typed.
		if (s.length() > 0) {
			panel.otherErrorBox.setChecked(true);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
