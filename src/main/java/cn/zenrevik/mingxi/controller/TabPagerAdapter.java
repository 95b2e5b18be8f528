/*
 * Keeps a TabHost and a ViewPager in step and builds each page's fragment from a list of TabInfo.
 * The constructor installs itself as the tab-change listener, the pager's adapter and its
 * page-change listener. A tab change moves the pager. A page selection sets the tab and calls
 * MainTabsController.selectTab so the radio buttons follow. Positions are list indexes in addTab
 * order.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

public class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {
    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    /**
     * Index equals page position equals tab index, since addTab appends to this list and the
     * TabHost together.
     */
    private final ArrayList fragmentInfos = new ArrayList();

    final MainTabsController controller;

    public TabPagerAdapter(MainTabsController mainTabsController,
            FragmentActivity activity, TabHost tabHost2, ViewPager viewPager2) {
        super(activity.getSupportFragmentManager());
        controller = mainTabsController;

        context = activity;
        tabHost = tabHost2;
        viewPager = viewPager2;

        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public final Fragment getItem(int position) {
        TabInfo info = (TabInfo) fragmentInfos.get(position);
        // Fragment.instantiate creates the class by name, so each fragment class needs a public
        // no-argument constructor.
        return Fragment.instantiate(context, info.fragmentClass.getName(),
                info.arguments);
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    public final void addTab(TabHost.TabSpec tabSpec, Class fragmentClass,
            Bundle bundle) {
        TabContentFactory tabFac = new TabContentFactory(this, context);
        tabSpec.setContent(tabFac);
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(this, tag, fragmentClass, bundle);
        fragmentInfos.add(info);
        tabHost.addTab(tabSpec);
        // Notified after each add so getCount reflects the grown list.
        notifyDataSetChanged();
    }

    @Override
    public final void onPageSelected(int position) {
        TabWidget tabWidget = tabHost.getTabWidget();
        int oldFocusability = tabWidget.getDescendantFocusability();
        // Blocking descendant focus while switching keeps focus from moving into the tab widget;
        // the previous setting is restored right after.
        tabWidget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        tabWidget.setDescendantFocusability(oldFocusability);
        // Keeps the radio buttons in step with the page.
        controller.selectTab(position);
    }

    @Override
    public final int getCount() {
        return fragmentInfos.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onTabChanged(String tabId) {
        // Tab index equals page index because both are filled in addTab order.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }
}
