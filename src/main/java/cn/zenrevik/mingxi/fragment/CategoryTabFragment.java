/*
 * Fragment shell that inflates fragment_recent and hands the root view and the hosting activity to
 * RecentChapterController, which fills the view.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.RecentChapterController;

/**
 * Builds the recent-chapter controller on each view creation; no reference to it is kept.
 */
public class CategoryTabFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With false the inflater does not add root to container; the returned view is attached by
		// the fragment manager.
		View root = inflater.inflate(
				R.layout.fragment_recent, container, false);
		new RecentChapterController(root, getActivity());
		return root;
	}
}
