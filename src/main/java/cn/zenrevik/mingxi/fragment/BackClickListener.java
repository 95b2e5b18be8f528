/*
 * Handles a back click by popping the top entry of the owning fragment's activity back stack, and
 * does nothing when that stack is empty.
 */
package cn.zenrevik.mingxi.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

class BackClickListener implements View.OnClickListener {
	final AboutFragment owner;

	BackClickListener(AboutFragment from) {
		owner = from;
	}

	@Override
	public void onClick(View v) {
		// owner must be attached to an activity at click time, because getActivity() is
		// dereferenced without a check.
		FragmentManager manager = owner.getActivity()
				.getSupportFragmentManager();
		// The guard avoids asking for entry -1 on an empty stack; with a count of 2, the entry at
		// index 1 is the one popped.
		if (manager.getBackStackEntryCount() > 0) {
			// POP_BACK_STACK_INCLUSIVE removes the top entry itself, not just those above it.
			manager.popBackStack(
					manager.getBackStackEntryAt(
							manager.getBackStackEntryCount() - 1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
