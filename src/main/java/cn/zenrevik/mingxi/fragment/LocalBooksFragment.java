/*
 * Fragment whose onCreateView inflates frag_rank and gives the view, the activity and the fragment
 * itself to LocalRecentController, which fills that layout.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.LocalRecentController;

/**
 * Passes itself to the controller so it can act on this fragment; no reference is kept here.
 */
public class LocalBooksFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_rank,
				container, false);
		new LocalRecentController(root, getActivity(), this);
		return root;
	}
}
