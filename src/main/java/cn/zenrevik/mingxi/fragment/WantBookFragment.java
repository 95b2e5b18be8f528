package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.zenrevik.mingxi.R;

/**
 * activity is set only by the FragmentActivity constructor; the submit handler pops the back stack
 * of the activity the fragment is attached to, so a fragment the system re-creates works as well.
 */
public class WantBookFragment extends BaseFragment {
	FragmentActivity activity;

	public WantBookFragment() {
	}

	public WantBookFragment(FragmentActivity fragActivity) {
		activity = fragActivity;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.dialog_want_book, container, false);
		EditText input = (EditText) root.findViewById(R.id.et_input_bookname);
		// The click listener holds the EditText directly and reads it at click time, not at
		// creation.
		root.findViewById(R.id.btn_publichi).setOnClickListener(
				new WantBookClickListener(this, input));
		return root;
	}
}
