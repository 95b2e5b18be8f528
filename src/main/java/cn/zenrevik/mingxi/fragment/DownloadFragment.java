/*
 * Thin fragment for the download screen. It inflates frag_download, then passes the root view, the
 * hosting activity and the fragment itself to DownloadTaskAdapter, which runs the screen from
 * there.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.DownloadTaskAdapter;

/**
 * The controller is created per view and not kept, so this fragment has no cleanup hook for it.
 */
public class DownloadFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.frag_download,
				container, false);
		new DownloadTaskAdapter(root, getActivity(), this);
		return root;
	}
}
