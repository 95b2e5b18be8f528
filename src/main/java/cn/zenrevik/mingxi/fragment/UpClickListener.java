package cn.zenrevik.mingxi.fragment;

import android.support.v4.app.j;
import android.view.View;

import cn.zenrevik.mingxi.util.PlayerState;

/*package*/ class UpClickListener implements View.OnClickListener {
	final FileBrowserFragment fragment;
	UpClickListener(FileBrowserFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		j manager = fragment.c().e();
		// With manager.c() at 5 and SUB_FILE_COUNT at 2, index is 3. A count of 0 or less is
		// clamped to the last entry.
		if (manager.c() > 0) {
			int index = manager.c()
					- PlayerState.SUB_FILE_COUNT;
			if (index >= manager.c()) {
				index = manager.c() - 1;
			}
			if (index < manager.c() && index > -1) {
				// pop back to the entry, inclusive
				manager.a(manager.a(index).a(),
						1);
			}
		}
	}
}
