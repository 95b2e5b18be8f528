/*
 * Shows a directory picker rooted at the saved parent directory. The constructor resolves that
 * directory from preferences once, and onCreateView hands it, with the inflated list layout, to a
 * new DirectoryPicker that is not kept.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.controller.DirectoryPicker;
import cn.zenrevik.mingxi.util.PreferenceUtil;

import java.io.File;

public class FileChooserFragment extends BaseFragment {

	private File saveDir;

	public FileChooserFragment() {
		// Falls back to the external storage root when save_dir_parent has no stored value; it is
		// read at construction, not each time a view is created.
		saveDir = new File(PreferenceUtil.getStringWithDefault("save_dir_parent",
                Environment.getExternalStorageDirectory().getAbsolutePath()));
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.file_listview,
				container, false);
		new DirectoryPicker(root, getActivity(), saveDir);
		return root;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
	}
}
