package cn.zenrevik.mingxi.controller;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

class SearchGestureListener extends GestureDetector.SimpleOnGestureListener {
	final SearchController owner;

	SearchGestureListener(SearchController var1) {
		this.owner = var1;
	}

	/**
	 * Returning true on down lets the detector receive the rest of the gesture, so flings get
	 * reported.
	 */
	public boolean onDown(MotionEvent var1) {
		CommonUtil.hideKeyboard(SearchController.activity,
				SearchController.searchInput);
		return true;
	}

	// a vertical fling shows the next keyword group
	public boolean onFling(MotionEvent var1, MotionEvent var2, float var3,
			float var4) {
		// Needs more than 10 px of travel and a vertical speed above 20 px/s. For example, moving
		// from y=300 to y=250 at a speed of 500 counts as a fling up.
		if (var1.getY() - var2.getY() > 10.0F && Math.abs(var4) > 20.0F) {
			Logger.log("MyGesture", "Fling up");
			this.owner.keywordsFlow.reset();
			SearchController.fillKeywords(this.owner.keywordsFlow);
			this.owner.keywordsFlow.start(2);
		} else if (var2.getY() - var1.getY() > 10.0F && Math.abs(var4) > 20.0F) {
			Log.i("MyGesture", "Fling down");
			this.owner.keywordsFlow.reset();
			SearchController.fillKeywords(this.owner.keywordsFlow);
			this.owner.keywordsFlow.start(1);
		}

		return true;
	}

	public void onLongPress(MotionEvent var1) {
	}

	public boolean onScroll(MotionEvent var1, MotionEvent var2, float var3,
			float var4) {
		return true;
	}

	public void onShowPress(MotionEvent var1) {
	}

	public boolean onSingleTapUp(MotionEvent var1) {
		return true;
	}
}
