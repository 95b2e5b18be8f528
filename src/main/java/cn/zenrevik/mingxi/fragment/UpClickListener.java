package cn.zenrevik.mingxi.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.zenrevik.mingxi.util.PlayerState;

/*package*/ class UpClickListener implements View.OnClickListener {
	final FileBrowserFragment fragment;
	UpClickListener(FileBrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
		// With manager.getBackStackEntryCount() at 5 and SUB_FILE_COUNT at 2, index is 3. A count of 0 or less is
		// clamped to the last entry.
		if (manager.getBackStackEntryCount() > 0) {
			int index = manager.getBackStackEntryCount()
					- PlayerState.SUB_FILE_COUNT;
			if (index >= manager.getBackStackEntryCount()) {
				index = manager.getBackStackEntryCount() - 1;
			}
			if (index < manager.getBackStackEntryCount() && index > -1) {
				// pop back to the entry, inclusive
				manager.popBackStack(manager.getBackStackEntryAt(index).getId(),
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}
}
