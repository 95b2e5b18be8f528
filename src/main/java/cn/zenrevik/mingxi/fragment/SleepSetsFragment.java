/*
 * Fragment that keeps the SleepSetsController it builds over menu_setset_fragment and calls apply
 * on it once the view has been destroyed, so apply runs once for each view teardown.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.SleepSetsController;

public class SleepSetsFragment extends BaseFragment {

	/**
	 * Overwritten on each onCreateView, so apply reaches only the latest controller.
	 */
	private SleepSetsController panelController;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_setset_fragment,
				container, false);
		panelController = new SleepSetsController(view, getActivity());

		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// This is null when onCreateView never ran. apply() runs after super.onDestroyView, unlike
		// SettingsMenuFragment's closeMenu.
		if (panelController != null) {
			panelController.apply();
		}
	}

}
