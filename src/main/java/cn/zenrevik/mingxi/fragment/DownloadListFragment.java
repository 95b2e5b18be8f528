/*
 * Fragment that shows the download list for one Book. onCreateView builds a DownloadListAdapter
 * over the inflated view, and onDestroyView unregisters that adapter's listener, so every created
 * view gets a matching unregister.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.DownloadListAdapter;
import cn.zenrevik.mingxi.model.Book;

/**
 * The presenter exists only after onCreateView; book is null with the no-arg constructor.
 */
public class DownloadListFragment extends BaseFragment {

	/**
	 * Replaced on each onCreateView, so only the adapter built last is unregistered in
	 * onDestroyView.
	 */
	private DownloadListAdapter presenter;
	private Book book;

	public DownloadListFragment() {
	}

	public DownloadListFragment(Book from) {
		book = from;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.frag_download_list, container, false);
		presenter = new DownloadListAdapter(root, book, getActivity());
		return root;
	}

	@Override
	public final void onDestroyView() {
		// Unregisters before the parent call; the null check covers the case where no view was
		// created.
		if (presenter != null) {
			presenter.unregisterListener();
		}
		super.onDestroyView();
	}
}
