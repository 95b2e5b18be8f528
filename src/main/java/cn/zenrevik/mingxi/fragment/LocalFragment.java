/*
 * Shows the local files of one directory. onCreateView only inflates the layout, and each onResume
 * builds a LocalFileController over that view with a flag that tells it whether this is the first
 * resume.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.LocalFileController;

import com.umeng.analytics.a_2;

import java.io.File;

/**
 * The controller is rebuilt on every onResume() call, not in onCreateView.
 */
public class LocalFragment extends BaseFragment {

	private boolean started = false;
	private View rootView;
	private File file;

	public LocalFragment() {
	}

	public LocalFragment(File dir) {
		file = dir;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		a_2.c(getActivity());
		rootView = inflater.inflate(R.layout.frag_local, container, false);
		return rootView;
	}

	@Override
	public final void onResume() {
		// The first call passes false and every later call passes true, because started is flipped
		// only after the controller is built.
		new LocalFileController(rootView, getActivity(), file, started);
		if (!started) {
			started = true;
		}
		super.onResume();
	}
}
