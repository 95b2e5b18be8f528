/*
 * Supplies an empty, zero-sized view as each tab's TabHost content, because the visible pages come
 * from the ViewPager through TabPagerAdapter.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

class TabContentFactory implements TabHost.TabContentFactory {
    final TabPagerAdapter owner;
    private final Context context;

    public TabContentFactory(TabPagerAdapter tabPagerAdapter, Context context2) {
        owner = tabPagerAdapter;
        context = context2;
    }

    @Override
    public View createTabContent(String s) {
        // A new view is made per call; the tab id is ignored.
        View v = new View(context);
        v.setMinimumWidth(0);
        v.setMinimumHeight(0);
        return v;
    }
}
