/*
 * Groups the icon, info, label and time views in one object.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.ImageView;
import android.widget.TextView;

class ItemHolder {

   ImageView icon;
   TextView info;
   TextView label;
   TextView time;
}
