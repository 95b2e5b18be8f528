/*
 * Fragment that inflates search_fragment and builds a SearchController over the view and the
 * hosting activity. The controller does the screen's work, and the fragment only returns the view.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.SearchController;

public class SearchFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_fragment,
				container, false);
		// The controller is not stored, and this fragment has no teardown hook for it.
		new SearchController(view, getActivity());
		return view;
	}

}
