/*
 * Fragment for the play screen, backed by a PlayingPanel. onCreateView builds the panel from
 * either a Book or a ChapterBook. onResume and onPause register and unregister its player
 * listener, and onDestroyView releases the panel and clears the global
 * PlayerState.VIEW_PLAYING_SHOWED flag.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.PlayingPanel;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.util.PlayerState;

public class PlayingFragment extends BaseFragment {

	private PlayingPanel controller;
	private Book book;
	private ChapterBook alternateSource;
	private boolean useAlternate = false;
	
	public PlayingFragment() {
	}
	
	public PlayingFragment(Book book) {
		this.book = book;
	}
	
	/**
	 * useAlternate decides which argument onCreateView gives to PlayingPanel. The other two
	 * constructors leave it false.
	 */
	public PlayingFragment(ChapterBook source, boolean useAlternate) {
		this.alternateSource = source;
		this.useAlternate = useAlternate;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.playing_fragment,
				container, false);
		if (!useAlternate) {
			// Both the no-argument and the Book constructor lead here. With the no-argument one,
			// book is null and is passed on as null.
			controller = new PlayingPanel(view, getActivity(), book);
		} else {
			controller = new PlayingPanel(view, getActivity(), alternateSource);
		}

		return view;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// controller is set only in onCreateView. The register here pairs with the unregister in
		// onPause.
		controller.registerPlayerListener();
		// Runs on every resume, not only the first, after the listener is in place.
		controller.refreshChapterList();
	}

	@Override
	public final void onPause() {
		super.onPause();
		controller.unregisterPlayerListener();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		controller.release();
		// Cleared only after release, so the flag stays set until the panel has been torn down.
		PlayerState.VIEW_PLAYING_SHOWED = false;
	}
}
