/*
 * Caches a file row's name label and checkbox so recycled rows skip lookups.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.CheckBox;
import android.widget.TextView;

class FileViewHolder {
	TextView nameText;
	CheckBox checkBox;
}
