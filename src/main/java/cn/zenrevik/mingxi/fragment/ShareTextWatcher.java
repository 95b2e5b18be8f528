/*
 * Text watcher on the share fragment's input. Only afterTextChanged acts: it writes maxLength
 * minus the current text length into the owner's wordCountText.
 */
package cn.zenrevik.mingxi.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters are left of the Weibo limit; below zero when the text is too long.
 */
class ShareTextWatcher implements TextWatcher {
	final SinaShareFragment owner;

	ShareTextWatcher(SinaShareFragment from) {
		owner = from;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// For example, with a maxLength of 140 and 150 characters typed, the label shows -10.
		owner.wordCountText.setText("" + (owner.maxLength - s.length()));
	}
}
