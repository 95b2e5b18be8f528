/*
 * Fragment for the favorites screen. It inflates frag_favorite and gives the root view, the
 * activity and the fragment itself to FavoriteListAdapter, which runs the list.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.FavoriteListAdapter;

/**
 * Builds the favorite list controller on each view creation without keeping it.
 */
public class FavoriteFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_favorite,
				container, false);
		new FavoriteListAdapter(root, getActivity(), this);
		return root;
	}
}
