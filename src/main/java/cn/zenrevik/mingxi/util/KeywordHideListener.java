/*
 * Animation callback that finishes hiding one keyword TextView once its animation ends.
 */
package cn.zenrevik.mingxi.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

class KeywordHideListener implements Animation.AnimationListener {
	private final TextView view;

	final KeywordsFlow flow;
	
	KeywordHideListener(KeywordsFlow flow, TextView view) {
		this.flow = flow;
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Dropping the click listener and the clickable flag, then setting GONE, keeps a hidden
	 * keyword from reacting to taps or taking layout space.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		view.setOnClickListener(null);
		view.setClickable(false);
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	
}
