/*
 * Hosts a SearchResultController built on the inflated view, the activity and the query. When the
 * view is destroyed it has the controller send its refresh broadcast and unregister its receiver,
 * then sets the shared SEARCH_RESULT_CLOSED flag. With the no-argument constructor the query stays
 * null.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.SearchResultController;
import cn.zenrevik.mingxi.util.PlayerState;

public class SearchResultFragment extends BaseFragment {

	private String query;
	private SearchResultController controller;
	
	public SearchResultFragment() {
	}
	
	public SearchResultFragment(String query) {
		this.query = query;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search_result_fragment, container,
				false);
		controller = new SearchResultController(view, getActivity(), query);
		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// controller is only assigned in onCreateView, so it is null if no view was created.
		if (controller != null) {
			controller.sendRefreshBroadcast();
			controller.unregisterReceiver();
		}
		// Set even when there was no controller.
		PlayerState.SEARCH_RESULT_CLOSED = true;
	}

}
