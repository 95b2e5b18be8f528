/*
 * Inflates frag_chapter and hands the view and the activity to a BookGridAdapter built with true.
 * The adapter is not kept, and nothing is torn down here.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.BookGridAdapter;

/**
 * Same layout and controller as HottestFragment, differing only in the true flag.
 */
public class LatestFragment extends BaseFragment {
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_chapter,
				container, false);
		new BookGridAdapter(root, getActivity(), true);
		return root;
	}
}
