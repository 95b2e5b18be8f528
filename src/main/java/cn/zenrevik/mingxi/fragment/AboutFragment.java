/*
 * Inflates the about screen and wires its back control to a BackClickListener, which pops the top
 * back-stack entry of the host activity.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.Logger;

public class AboutFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d("AboutFragment", "onCreateView");
		View root = inflater.inflate(R.layout.fragment_about,
				container, false);
		// The listener keeps this fragment so it can reach the fragment's activity when the click
		// happens.
		View back = root.findViewById(R.id.rank_back);
		back.setOnClickListener(new BackClickListener(this));
		return root;
	}
}
