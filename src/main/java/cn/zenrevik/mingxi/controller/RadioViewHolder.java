/*
 * Holds a title view and a radio button for one row, so they can be reused on recycled rows.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.RadioButton;
import android.widget.TextView;

class RadioViewHolder {
	TextView titleView;
	RadioButton radioButton;
}
