/*
 * Applies the outcome of a category load on the handler's thread: a LIST_NEW message shows the
 * loaded list, and any other message shows the retry state. It writes the owner's count, which the
 * inherited list adapter uses, and toggles the loading, retry and content views.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.AppConstants;

class CategoryHandler extends Handler
{
	final CategoryController owner;

	CategoryHandler(CategoryController controller) {
		this.owner = controller;
	}

	@Override
	public void handleMessage(Message message)
	{
		if (message.what == AppConstants.LIST_NEW)
		{
			// count is synced to the list size before notifyDataSetChanged, so the adapter sees
			// the new rows.
			owner.count = owner.items.size();
			owner.rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.btnRefresh).setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.layoutCategoryContent).setVisibility(View.VISIBLE);
			((TextView)owner.rootView.findViewById(R.id.txtCategoryTitle)).setText(owner.category.label);
			owner.adapter.notifyDataSetChanged();
			return;
		}else
		{
			// Zeroing count empties the list before the retry button is shown.
			owner.count = 0;
			owner.checkNetwork();
			owner.rootView.findViewById(R.id.loadingLayout).setVisibility(View.GONE);
			owner.rootView.findViewById(R.id.btnRefresh).setVisibility(View.VISIBLE);
			owner.rootView.findViewById(R.id.layoutCategoryContent).setVisibility(View.GONE);

			return;
		}
	}
}
