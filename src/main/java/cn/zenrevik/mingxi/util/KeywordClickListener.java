/*
 * Click handler that starts a search for its fixed keyword through SearchController, and does
 * nothing when the keyword is null or empty.
 */
package cn.zenrevik.mingxi.util;

import android.view.View;

import cn.zenrevik.mingxi.controller.SearchController;

class KeywordClickListener implements View.OnClickListener {

	private final String keyword;
	final KeywordsFlow keywordsFlow;

	KeywordClickListener(KeywordsFlow keywordsFlow, String keyword) {
		this.keywordsFlow = keywordsFlow;
		this.keyword = keyword;
	}

	@Override
	public void onClick(View v) {
		if (keyword == null || keyword.equals("")) {
			return;
		}
		SearchController.setKeywordAndSearch(keyword);
	}

}
