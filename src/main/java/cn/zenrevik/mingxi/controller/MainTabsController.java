/*
 * Links a five-page ViewPager, a TabHost and five radio buttons so that choosing any one of them
 * moves the other two. The constructor runs initTabs. initTabs builds a TabPagerAdapter, which
 * registers itself as the tab and page listener, then adds the tabs in order 0 to 4, binds the
 * five radio buttons to one shared RadioCheckListener and opens page 2. A radio check calls the
 * adapter's onPageSelected, which switches the TabHost and calls back selectTab to check the
 * matching button. saveState writes the current tab tag under key "tab", and the constructor reads
 * it back.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.fragment.SearchFragment;
import cn.zenrevik.mingxi.fragment.HottestFragment;
import cn.zenrevik.mingxi.fragment.LatestFragment;
import cn.zenrevik.mingxi.fragment.CategoryTabFragment;
import cn.zenrevik.mingxi.fragment.MineFragment;

public class MainTabsController {
	public static final String TAB_LATEST = "latest";
	public static final String TAB_HOTTEST = "hottest";
	public static final String TAB_CATEGORY = "category";
	public static final String TAB_SEARCH = "search";
	public static final String TAB_LOCAL = "local";

	/**
	 * Static, so selectTab checks the buttons found by the most recent initTabs, whichever
	 * instance calls it.
	 */
	private static RadioButton radioLatest;
	private static RadioButton radioHottest;
	private static RadioButton radioCategory;
	private static RadioButton radioSearch;
	private static RadioButton radioLocal;

	private FragmentActivity activity;
	private ViewPager viewPager;
	private TabHost tabHost;
	/**
	 * Package-private so RadioCheckListener can call onPageSelected on it.
	 */
	TabPagerAdapter pagerAdapter;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initTabs binds it to all five buttons; it tells them apart by view id.
	 */
	private CompoundButton.OnCheckedChangeListener checkedListener = new RadioCheckListener(this);

	public MainTabsController(FragmentActivity activity, Bundle savedInstanceState) {
		this.activity = activity;

		initTabs();

		// Runs after initTabs because setCurrentTabByTag needs the tabs to exist; a restored tag
		// overrides the default page 2.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
	}

	/**
	 * Positions outside 0–4 are ignored. setChecked on an already checked button fires no
	 * listener, which ends the loop back from onPageSelected.
	 */
	void selectTab(int position) {
		// Positions follow the order tabs are added in initTabs: 0 latest, 1 hottest, 2 category,
		// 3 search, 4 local.
		switch (position) {
		case 0:
			radioLatest.setChecked(true);
			return;
		case 1:
			radioHottest.setChecked(true);
			return;
		case 2:
			radioCategory.setChecked(true);
			return;
		case 3:
			radioSearch.setChecked(true);
			return;
		case 4:
			radioLocal.setChecked(true);
			return;
		}
	}

	public final void initTabs() {
		tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabHost.setup();

		viewPager = (ViewPager) activity.findViewById(R.id.pager);
		// A limit of 5 covers the four other pages, so every fragment stays alive once created.
		viewPager.setOffscreenPageLimit(5);
		pagerAdapter = new TabPagerAdapter(this, activity, tabHost, viewPager);
		// The order of these addTab calls fixes the page positions that selectTab and
		// RadioCheckListener hard-code.
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_LATEST)
				.setIndicator(""), LatestFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_HOTTEST)
				.setIndicator(""), HottestFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_CATEGORY)
				.setIndicator(""), CategoryTabFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_SEARCH)
				.setIndicator(""), SearchFragment.class, null);
		pagerAdapter.addTab(tabHost.newTabSpec(TAB_LOCAL)
				.setIndicator(""), MineFragment.class, null);

		// Buttons are bound after the adapter exists, because a check event reaches pagerAdapter
		// through RadioCheckListener.
		radioLatest = (RadioButton) activity.findViewById(R.id.tab_latest_btn);
		radioLatest.setOnCheckedChangeListener(checkedListener);
		radioHottest = (RadioButton) activity.findViewById(R.id.tab_hottest_btn);
		radioHottest.setOnCheckedChangeListener(checkedListener);
		radioCategory = (RadioButton) activity.findViewById(R.id.tab_category_btn);
		radioCategory.setOnCheckedChangeListener(checkedListener);
		radioSearch = (RadioButton) activity.findViewById(R.id.tab_search_btn);
		radioSearch.setOnCheckedChangeListener(checkedListener);
		radioLocal = (RadioButton) activity.findViewById(R.id.tab_local_btn);
		radioLocal.setOnCheckedChangeListener(checkedListener);

		// Opens on the category page by default.
		viewPager.setCurrentItem(2);
	}

	public final void saveState(Bundle outState) {
		// The stored value is one of the TAB_ tag constants, which the constructor passes to
		// setCurrentTabByTag.
		outState.putString("tab", tabHost.getCurrentTabTag());
	}
}
