/*
 * Holds the fragment class and arguments that TabPagerAdapter.getItem instantiates for one page;
 * the tag is accepted but not stored.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Bundle;

class TabInfo {
    final TabPagerAdapter owner;
    final Class fragmentClass;
    final Bundle arguments;

    TabInfo(TabPagerAdapter tabPagerAdapter, String s, Class class1,
            Bundle bundle) {
        owner = tabPagerAdapter;
        fragmentClass = class1;
        arguments = bundle;
    }
}
