/*
 * Groups one row's cover image with its title, subtitle, count and time labels for reuse across
 * bindings.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项视图缓存，避免findViewById反复调用
 */
class ListItemHolder {
	ImageView coverImage;
	TextView titleText;
	TextView subtitleText;
	TextView countText;
	TextView timeText;
}
