/*
 * Caches a recent-list row's index, title, count and detail labels for view recycling.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.TextView;

class RecentViewHolder {
	TextView indexText;
	TextView titleText;	
	TextView countText;
	TextView detailText;
}
