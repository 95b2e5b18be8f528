/*
 * Shows a book's local chapter list through a LocalChapterController created in onCreateView,
 * passing the book and whether playback should start automatically; before the view goes away the
 * controller is asked to refresh its list.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.LocalChapterController;
import cn.zenrevik.mingxi.model.Book;

public class BookListFragment extends BaseFragment {

	private LocalChapterController presenter;
	private Book book;
	/**
	 * False unless the two-argument constructor sets it, which includes re-creation through the
	 * no-argument constructor.
	 */
	private boolean autoPlay;

	public BookListFragment() {
	}

	public BookListFragment(Book from) {
		book = from;
		autoPlay = false;
	}

	public BookListFragment(Book from, boolean autoPlayBool) {
		book = from;
		autoPlay = autoPlayBool;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_local_list,
				container, false);
		presenter = new LocalChapterController(root, getActivity(), book,
				autoPlay);
		presenter.fragment = this;
		return root;
	}

	@Override
	public final void onDestroyView() {
		// Runs before super.onDestroyView(), while the view still exists.
		if (presenter != null) {
			presenter.refreshList();
		}
		super.onDestroyView();
	}
}
