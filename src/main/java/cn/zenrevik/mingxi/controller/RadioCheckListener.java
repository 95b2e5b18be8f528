/*
 * Turns a tab radio button becoming checked into a page switch by calling the adapter's
 * onPageSelected with the position that matches the button id.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.CompoundButton;

import cn.zenrevik.mingxi.R;

class RadioCheckListener implements CompoundButton.OnCheckedChangeListener {

    final MainTabsController controller;

    RadioCheckListener(MainTabsController mainTabsController) {
        controller = mainTabsController;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        // The unchecked event from the previously selected button is ignored, so each switch acts
        // once.
        if (checked) {
            switch (v.getId()) {
            case R.id.tab_latest_btn:
                // The adapter's onPageSelected is called directly. It switches the TabHost, whose
                // onTabChanged then moves the pager.
                controller.pagerAdapter.onPageSelected(0);
                break;
            case R.id.tab_hottest_btn:
                controller.pagerAdapter.onPageSelected(1);
                break;
            case R.id.tab_category_btn:
                controller.pagerAdapter.onPageSelected(2);
                break;
            case R.id.tab_search_btn:
                controller.pagerAdapter.onPageSelected(3);
                break;
            case R.id.tab_local_btn:
                controller.pagerAdapter.onPageSelected(4);
                break;
            default:
                break;
            }
        }
    }
}
