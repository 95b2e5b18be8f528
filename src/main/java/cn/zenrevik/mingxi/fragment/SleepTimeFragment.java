/*
 * Fragment that keeps the SleepTimeController it builds over menu_sleepset_fragment and calls
 * apply on it when the view is destroyed, once for each teardown.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.SleepTimeController;

public class SleepTimeFragment extends BaseFragment {

	/**
	 * Replaced on each onCreateView, so only the latest controller gets apply.
	 */
	private SleepTimeController panelController;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu_sleepset_fragment,
				container, false);
		panelController = new SleepTimeController(view, getActivity());

		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// This is null when onCreateView never ran. apply() runs only after super.onDestroyView
		// has returned.
		if (panelController != null) {
			panelController.apply();
		}
	}

}
