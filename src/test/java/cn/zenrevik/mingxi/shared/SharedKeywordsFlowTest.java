package cn.zenrevik.mingxi.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.util.KeywordsFlow;

@RunWith(RobolectricTestRunner.class)
public class SharedKeywordsFlowTest {

	/** Runs a view's animation to its end, as drawing would. */
	private static void finishAnimation(View view) {
		Animation a = view.getAnimation();
		if (a == null)
			return;
		Transformation t = new Transformation();
		a.getTransformation(0, t);
		a.getTransformation(a.getDuration() + 1, t);
	}

	@Test
	public void keywordsFlyInAfterLayoutAndAreHandedOffWhenReset() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KeywordsFlow flow = new KeywordsFlow(activity);
		flow.setDuration(800L);
		flow.addKeyword("鬼吹灯");
		flow.addKeyword("三国");
		// started before it has a size, as SearchController does while building its views
		flow.start(1);
		assertEquals(0, flow.getChildCount());

		activity.setContentView(flow);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, flow.getChildCount());
		TextView first = (TextView) flow.getChildAt(0);
		assertEquals("鬼吹灯", first.getText().toString());
		assertTrue(first.isClickable());
		int left = ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin;
		assertTrue(left >= 0 && left < flow.getWidth());

		// a fling: the shown words fade out while the next group flies in
		flow.reset();
		flow.addKeyword("诛仙");
		flow.start(2);
		assertEquals(3, flow.getChildCount());
		finishAnimation(flow.getChildAt(0));
		finishAnimation(flow.getChildAt(1));
		assertEquals(View.GONE, first.getVisibility());
		assertFalse(first.isClickable());

		flow.reset();
		assertEquals(1, flow.getChildCount());
		assertEquals("诛仙", ((TextView) flow.getChildAt(0)).getText().toString());
	}
}
