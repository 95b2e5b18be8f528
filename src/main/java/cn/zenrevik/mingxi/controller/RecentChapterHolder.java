package cn.zenrevik.mingxi.controller;

import android.widget.TextView;

//创建一项record的标准引用
class RecentChapterHolder {
	//设置引用列表项的title
	TextView titleView;
}
