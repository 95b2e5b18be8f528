/*
 * Caches the index, name and count views of one recycled task row.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.TextView;

class ViewHolder
{
	TextView indexView;
	TextView nameView;
	TextView countView;
}
