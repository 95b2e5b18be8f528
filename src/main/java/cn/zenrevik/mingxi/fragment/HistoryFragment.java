/*
 * Fragment for listening history. A ListenHistoryController is built over each inflated
 * recent_fragment view and kept, so that onDestroyView can stop its playback when the view goes
 * away.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.ListenHistoryController;

public class HistoryFragment extends BaseFragment {

	/**
	 * Overwritten on each onCreateView, so only the latest controller is stopped.
	 */
	private ListenHistoryController panelController;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.recent_fragment, container,
				false);
		panelController = new ListenHistoryController(view, getActivity());
		return view;
	}

	@Override
	public final void onDestroyView() {
		// Playback stops before super.onDestroyView. The null check covers teardown without
		// onCreateView.
		if (panelController != null) {
			panelController.stopPlayback();
		}
		super.onDestroyView();
	}

}
