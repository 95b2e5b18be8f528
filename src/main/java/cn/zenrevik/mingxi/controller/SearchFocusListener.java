package cn.zenrevik.mingxi.controller;

import android.view.View;

import cn.zenrevik.mingxi.util.CommonUtil;

class SearchFocusListener implements View.OnFocusChangeListener {

	final SearchController owner;

	SearchFocusListener(SearchController var1) {
		this.owner = var1;
	}

	public void onFocusChange(View var1, boolean var2) {
		// Gaining focus opens the history dropdown when there is history, and losing focus hides
		// the keyboard. If showDropDown throws, the method returns.
		if (var2
				&& SearchController.historyList != null
				&& SearchController.historyList.size() != 0)
			try {
				SearchController.searchInput.showDropDown();
			} catch (Exception var4) {
				return;
			}
		if (!var2) {
			CommonUtil.hideKeyboard(SearchController.activity, var1);
		}

	}
}
