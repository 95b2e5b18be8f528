/*
 * Fragment that inflates mine_list_fragment without attaching it, builds a MenuNavigator over the
 * view and the hosting activity, and returns the view for the fragment manager to attach.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.MenuNavigator;

public class MineFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(
						R.layout.mine_list_fragment,
						container, false);
		// The navigator is not kept, and this fragment defines no teardown for it.
		new MenuNavigator(view, getActivity());

		return view;
	}
}
