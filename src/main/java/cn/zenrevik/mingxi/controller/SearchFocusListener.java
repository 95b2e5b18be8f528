/*
 * Opens the history dropdown when the search input gains focus with history present, and hides the
 * keyboard when it loses focus.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;

import cn.zenrevik.mingxi.util.CommonUtil;

class SearchFocusListener implements View.OnFocusChangeListener {

	final SearchController owner;

	SearchFocusListener(SearchController owner) {
		this.owner = owner;
	}

	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus
				&& SearchController.historyList != null
				&& SearchController.historyList.size() != 0)
			try {
				SearchController.searchInput.showDropDown();
			} catch (Exception e) {
				// The return only ends the gained-focus path; the keyboard is hidden only on loss
				// of focus.
				return;
			}
		if (!hasFocus) {
			CommonUtil.hideKeyboard(SearchController.activity, view);
		}

	}
}
