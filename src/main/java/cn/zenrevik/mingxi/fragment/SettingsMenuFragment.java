/*
 * Fragment for the settings menu. onCreateView keeps a MenuController built over menu_fragment,
 * and onDestroyView calls its closeMenu before the fragment's own view teardown.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.MenuController;

public class SettingsMenuFragment extends BaseFragment {

	/**
	 * Replaced on each onCreateView, so only the latest controller's menu is closed.
	 */
	private MenuController panelController;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_fragment,
				container, false);
		panelController = new MenuController(view, getActivity());

		return view;
	}

	@Override
	public final void onDestroyView() {
		// panelController is only set in onCreateView, so it is null if no view was made. The menu
		// is closed before super.onDestroyView.
		if (panelController != null) {
			panelController.closeMenu();
		}
		super.onDestroyView();
	}

}
