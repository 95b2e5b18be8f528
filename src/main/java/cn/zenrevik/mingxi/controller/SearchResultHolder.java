/*
 * Caches one search result row's three text views for getView.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.TextView;

class SearchResultHolder {

	//---------搜索结果列表每项的布局----------
	//显示项目名称
	TextView titleView;
	//显示章节的总数
	TextView countView;
	//显示人气
	TextView heatView;
}
