/*
 * Shows collected words as an animated cloud: addKeyword queues strings, start turns each into a
 * TextView laid out one per row, and reset fades them out. start needs a size, so before layout it
 * only records its type, and onSizeChanged posts the view itself so that run replays that start.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The keyword cloud of the search tab. addKeyword collects words, start places one TextView per
 * word, one row each, at a random horizontal offset, and flies them in: type 1 drops them in from
 * above, type 2 raises them from below. reset fades the shown words out. A tap on a word searches
 * for it (KeywordClickListener); a faded word is taken out of play (KeywordHideListener).
 */
public class KeywordsFlow extends FrameLayout implements Runnable {
	/**
	 * Milliseconds for both the fly-in and the fade-out; setDuration affects only animations built
	 * by later calls.
	 */
	private long duration = 800L;
	private final List keywords = new ArrayList();
	private final Random random = new Random();
	/** Type of a start that waits for the first layout; 0 when none waits. */
	private int pendingType;

	public KeywordsFlow(Context context) {
		super(context);
	}

	public KeywordsFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	/**
	 * Shows the added keywords. Before the view has a size, the start is kept until its first
	 * layout.
	 */
	public void start(int type) {
		if (getWidth() == 0 || getHeight() == 0) {
			pendingType = type;
			return;
		}
		int width = getWidth();
		int height = getHeight();
		// One row per word: a height of 900 with 10 words gives rows of 90, word i at top i*90.
		// With no words the row height is 0 and the loop adds nothing.
		int rowHeight = keywords.size() == 0 ? 0 : height / keywords.size();
		for (int i = 0; i < keywords.size(); i++) {
			String keyword = (String) keywords.get(i);
			TextView view = new TextView(getContext());
			view.setText(keyword);
			view.setSingleLine(true);
			// The size is set before measuring so the width below matches it.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 + random.nextInt(9));
			view.setOnClickListener(new KeywordClickListener(this, keyword));
			int textWidth = (int) view.getPaint().measureText(String.valueOf(keyword));
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A view 720 wide and 120 of text give offsets 0 to 599, keeping the word inside. A
			// word wider than the view gets nextInt(1), the left edge.
			params.leftMargin = random.nextInt(Math.max(1, width - textWidth));
			params.topMargin = i * rowHeight;
			addView(view, params);

			AnimationSet flyIn = new AnimationSet(true);
			flyIn.addAnimation(new AlphaAnimation(0f, 1f));
			// Type 1 starts a full view height above; any other type starts a height below.
			flyIn.addAnimation(new TranslateAnimation(0, 0, type == 1 ? -height : height, 0));
			flyIn.setDuration(duration);
			view.startAnimation(flyIn);
		}
		// Words are used once; a later start needs new addKeyword calls.
		keywords.clear();
	}

	/**
	 * Fades out the shown keywords and drops the added ones. Words faded by an earlier reset are
	 * removed here.
	 */
	public void reset() {
		keywords.clear();
		pendingType = 0;
		// Backwards, since removeViewAt shifts the children after i.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				removeViewAt(i);
				continue;
			}
			AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(duration);
			fadeOut.setFillAfter(true);
			fadeOut.setAnimationListener(new KeywordHideListener(this, (TextView) child));
			child.startAnimation(fadeOut);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs the start on a later main-thread turn, after this layout. A start(0) made before
		// layout is lost, since 0 means none waits.
		if (pendingType != 0 && w > 0 && h > 0)
			post(this);
	}

	/** Runs the start that waited for the layout. */
	@Override
	public void run() {
		// Cleared first: a view still without size stores the type again, and a reset after the
		// post leaves 0 here.
		int type = pendingType;
		pendingType = 0;
		if (type != 0)
			start(type);
	}
}
