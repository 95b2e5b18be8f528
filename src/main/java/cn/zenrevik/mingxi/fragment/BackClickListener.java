package cn.zenrevik.mingxi.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

/**
 * Does nothing when the back stack is empty.
 */
class BackClickListener implements View.OnClickListener {
	final AboutFragment owner;

	BackClickListener(AboutFragment from) {
		owner = from;
	}

	@Override
	public void onClick(View v) {
		FragmentManager manager = owner.getActivity()
				.getSupportFragmentManager();
		if (manager.getBackStackEntryCount() > 0) {
			// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the top entry itself is
			// removed, not just those above it.
			manager.popBackStack(
					manager.getBackStackEntryAt(
							manager.getBackStackEntryCount() - 1).getId(), 1);
		}
	}
}
