/*
 * Fragment shell for a category list. It inflates list_fragment and attaches a CategoryController
 * to the new view, and that controller runs the screen from then on.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.CategoryController;
import cn.zenrevik.mingxi.model.RecordInfo;

public class CategoryListFragment extends BaseFragment {
	
	private RecordInfo source;
	
	public CategoryListFragment() {
	}

	/**
	 * source is handed to CategoryController as is. After the no-argument constructor it stays
	 * null.
	 */
	public CategoryListFragment(RecordInfo source) {
		this.source = source;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_fragment, container, false);
		// The controller is not stored. A fresh one is built for each created view, so each
		// recreation gets a new controller with the same source.
		new CategoryController(view, getActivity(), source);

		return view;
	}

}
