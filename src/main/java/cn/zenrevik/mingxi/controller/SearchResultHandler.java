/*
 * Turns the status codes posted by SearchResultCallback into visibility changes on the search
 * page. Each of the three known codes hides the loading frame, and any other code changes nothing.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;

//修改列表项信息，更新布局-------结果处理
class SearchResultHandler extends Handler {
	final SearchResultController controller;
	SearchResultHandler(SearchResultController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes come from SearchResultCallback: LIST_NEW shows the list, LIST_NONE shows the
		// hint, and LIST_NULL shows the refresh button.
		if (msg.what == AppConstants.LIST_NEW) {
			//加载数据成功，列表可以显示了
			controller.rootView.findViewById(R.id.loading_frame2).setVisibility(View.GONE);
			controller.rootView.findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
			controller.rootView.findViewById(R.id.result_hint).setVisibility(View.GONE);
			controller.rootView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
			// The adapter is refreshed once the layout is visible. The list then scrolls back to
			// its first row, so a new search does not open partway down.
			controller.adapter.notifyDataSetChanged();
			// resultListView is the same view as R.id.search_result, which the LIST_NULL branch
			// hides, so it must be shown again here.
			controller.resultListView.setVisibility(View.VISIBLE);
			controller.resultListView.setSelectionFromTop(0, 0);
		}  else if (msg.what == AppConstants.LIST_NONE) {
			//显示提示信息
			controller.rootView.findViewById(R.id.loading_frame2).setVisibility(View.GONE);
			// With no results, the hint replaces the result layout and the refresh button stays
			// hidden.
			controller.rootView.findViewById(R.id.result_layout).setVisibility(View.GONE);
			controller.rootView.findViewById(R.id.result_hint).setVisibility(View.VISIBLE);
			controller.rootView.findViewById(R.id.refresh_btn).setVisibility(View.GONE);
		} else if (msg.what == AppConstants.LIST_NULL) {
			//网络异常，显示refersh_btn,可以重新加载数据
			controller.checkNetwork();
			// On failure the refresh button is shown and the list view is hidden, while
			// result_layout keeps whatever visibility it already had.
			controller.rootView.findViewById(R.id.loading_frame2).setVisibility(View.GONE);
			controller.rootView.findViewById(R.id.refresh_btn).setVisibility(View.VISIBLE);
			controller.rootView.findViewById(R.id.search_result).setVisibility(View.GONE);
			controller.rootView.findViewById(R.id.result_hint).setVisibility(View.GONE);
		}
	}
}
