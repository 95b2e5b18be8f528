/*
 * Inflates every layout named in R.layout inside an activity, and checks that fixed integer ids
 * still resolve to the entry names expected for them.
 */
package cn.zenrevik.mingxi.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenrevik.mingxi.R;

/**
 * Every layout inflates (custom views, drawables and attributes included), and the raw numbers that
 * the code inflates and looks up still name the resources it means.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesLayoutTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Reflects over all public fields, so a layout added later is covered without editing the
		// test.
		for (Field f : R.layout.class.getFields()) {
			// A fresh parent for each layout with attachToRoot false: layout params are built, but
			// views never pile up in one parent; the field name labels a failure.
			FrameLayout parent = new FrameLayout(activity);
			assertNotNull(f.getName(), inflater.inflate(f.getInt(null), parent, false));
		}
	}

	@Test
	public void rawNumbersKeepTheirResources() {
		Resources res = Robolectric.setupActivity(Activity.class).getResources();
		// Each pair pins a literal id to its entry name, so if R is renumbered the test fails here
		// rather than the code inflating or finding the wrong resource.
		Object[][] pins = { { 2130903043, "auto_textview_item" }, { 2130903077, "list_fragment" },
				{ 2130903081, "local_scan_fragment" }, { 2130903086, "menu_fragment" }, { 2130903087, "menu_setset_fragment" },
				{ 2130903088, "menu_sleepset_fragment" }, { 2130903090, "mine_list_fragment" }, { 2130903091, "playing_fragment" },
				{ 2130903094, "recent_fragment" }, { 2130903095, "recent_item" }, { 2130903096, "search_fragment" },
				{ 2130903098, "search_result_fragment" }, { 2131230792, "recent_count" }, { 2131230914, "app_set_layout" },
				{ 2131230940, "collect_btn" }, { 2131231049, "rank_img" }, { 2131231061, "recent_lv_rl" },
				{ 2131231073, "go_menu_btn" }, { 2131231076, "search_result_layout" } };
		for (Object[] pin : pins) {
			assertEquals(pin[1], res.getResourceEntryName((Integer) pin[0]));
		}
	}
}
