/*
 * Shows one book's detail page. onCreateView inflates the layout and builds a BookDetailPage
 * presenter for the given Book, resume and pause subscribe and unsubscribe that presenter for
 * updates, and onDestroyView has it reset its shown list.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.BookDetailPage;
import cn.zenrevik.mingxi.model.Book;

public class BookFragment extends BaseFragment {
	private BookDetailPage presenter;
	/**
	 * Null when the fragment is created through the no-argument constructor, as the system does on
	 * re-creation; it is passed to the presenter as is.
	 */
	private Book book;

	public BookFragment() {
	}

	public BookFragment(Book from) {
		book = from;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.frag_book_detail, container, false);
		presenter = new BookDetailPage(root, getActivity(), book, this);
		presenter.fragment = this;
		return root;
	}

	@Override
	public final void onResume() {
		super.onResume();
		presenter.subscribeUpdates();
	}

	@Override
	public final void onPause() {
		super.onPause();
		presenter.unsubscribeUpdates();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		if (presenter != null) {
			presenter.resetViewListShown();
		}
	}
}
