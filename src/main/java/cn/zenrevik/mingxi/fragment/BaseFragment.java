/*
 * Base fragment that gives each subclass empty title and subtitle strings and its own argument
 * Bundle; onCreate is final, so subclasses cannot change creation and it only passes through to
 * Fragment.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
	public String title = "";
	public String subtitle = "";

	protected Bundle args = new Bundle();

	public BaseFragment() {
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
