/*
 * Shows the local scan screen and, when external storage is mounted, at once replaces
 * root_container with a LocalFragment rooted at the external storage directory, recorded on the
 * back stack. Without mounted storage it reveals the fs view instead. The Up button's
 * UpClickListener pops back using the back stack and SUB_FILE_COUNT, which this fragment raises on
 * each view creation and clears when its view is destroyed.
 */
package cn.zenrevik.mingxi.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.util.PlayerState;

public class FileBrowserFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// SUB_FILE_COUNT goes up on every view creation and back to 0 in onDestroyView.
		// UpClickListener subtracts it from manager.getBackStackEntryCount().
		PlayerState.SUB_FILE_COUNT++;
		View view = inflater.inflate(R.layout.local_scan_fragment,
				container, false);

		view.findViewById(R.id.btnSearch).setOnClickListener(new UpClickListener(this));
		
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			// The new fragment takes over root_container, so this fragment's own view stays only
			// as the back stack entry below it.
			ft.replace(R.id.root_container, new LocalFragment(
					Environment.getExternalStorageDirectory()));
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			// The unnamed entry added here is one of those UpClickListener counts when choosing
			// how far to pop.
			ft.addToBackStack(null);
			ft.commit();
		} else {
			// Storage that is unmounted, read-only or absent all land here.
			view.findViewById(R.id.fs).setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// Reset rather than decremented, so the count restarts at zero for the next browse.
		PlayerState.SUB_FILE_COUNT = 0;
	}

}
