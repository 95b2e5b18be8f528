/*
 * Turns gestures on the keyword flow into keyword changes. Any touch-down hides the keyboard. A
 * vertical fling resets the flow and fills it with the next group from
 * SearchController.fillKeywords.
 */
package cn.zenrevik.mingxi.controller;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

class SearchGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SearchController owner;

	SearchGestureListener(SearchController owner) {
		this.owner = owner;
	}

	public boolean onDown(MotionEvent e) {
		CommonUtil.hideKeyboard(SearchController.activity,
				SearchController.searchInput);
		// Returning true from onDown keeps the gesture going, so the fling can be detected.
		return true;
	}

	// a vertical fling shows the next keyword group
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Needs over 10 px of upward travel and a vertical speed above 20. Example: start y 300
		// and end y 250 give 50, which counts as up.
		if (e1.getY() - e2.getY() > 10.0F && Math.abs(velocityY) > 20.0F) {
			Logger.log("MyGesture", "Fling up");
			this.owner.keywordsFlow.reset();
			SearchController.fillKeywords(this.owner.keywordsFlow);
			// Up and down flings differ only in the argument passed to start: 2 here and 1 below.
			this.owner.keywordsFlow.start(2);
		} else if (e2.getY() - e1.getY() > 10.0F && Math.abs(velocityY) > 20.0F) {
			Log.i("MyGesture", "Fling down");
			this.owner.keywordsFlow.reset();
			SearchController.fillKeywords(this.owner.keywordsFlow);
			this.owner.keywordsFlow.start(1);
		}

		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scrolls and taps are reported as handled but change nothing.
		return true;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
