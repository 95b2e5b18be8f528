/*
 * Submits the book name typed into the want-book form. It rejects empty input, wraps the name in a
 * small JSON object, and only when a network is available sends it to Tracker and pops the top
 * back-stack entry of the owner's activity.
 */
package cn.zenrevik.mingxi.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.NetworkUtil;

import org.json.JSONObject;

class WantBookClickListener implements View.OnClickListener {
	final WantBookFragment owner;

	private final EditText input;

	WantBookClickListener(WantBookFragment from, EditText editText) {
		owner = from;
		input = editText;
	}

	@Override
	public void onClick(View v) {
		// Empty input is rejected before the network is checked.
		if (input == null || input.length() < 1) {
			CommonUtil.showToast("请先输入您想听的书");
			return;
		}
		// the book name is quoted so that quotes in it cannot break the JSON
		String stringBuilder = "{\"我想要的书\":{\"BookName\":"
				+ JSONObject.quote(input.getText().toString()) + "}}";
		// For an input of A"B, the payload is {"我想要的书":{"BookName":"A\"B"}}.
		if (!NetworkUtil.isNetworkAvailable()) {
			CommonUtil.showToast("请检查是否有可用网络！");
		} else {
			Tracker.send("我想要的书", stringBuilder);
			// The form is popped only after the network check passes; without a network it stays
			// open.
			FragmentManager manager = owner.getActivity().getSupportFragmentManager();
			if (manager.getBackStackEntryCount() > 0) {
				manager.popBackStack(
						manager.getBackStackEntryAt(
								manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
}
