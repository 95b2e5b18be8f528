/*
 * Reruns a search when a "SearchResult" broadcast arrives. It takes the new keyword from the
 * "keywords" extra, puts the page into its loading state and calls loadData on the controller.
 */
package cn.zenrevik.mingxi.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.zenrevik.mingxi.R;

//定义广播监听
class SearchResultReceiver extends BroadcastReceiver {
	final SearchResultController controller;
	SearchResultReceiver(SearchResultController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		if (arg1.getAction().equals("SearchResult")) {
			// If the extra is missing, getStringExtra returns null and the search runs with a null
			// keyword.
			controller.keyword = arg1.getStringExtra("keywords");
			controller.rootView.findViewById(R.id.loading_frame2).setVisibility(View.VISIBLE);
			controller.rootView.findViewById(R.id.result_layout).setVisibility(View.GONE);
			controller.rootView.findViewById(R.id.result_hint).setVisibility(View.GONE);
			controller.loadData();
		}
	}

}
