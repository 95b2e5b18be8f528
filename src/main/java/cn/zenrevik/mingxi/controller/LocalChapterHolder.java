package cn.zenrevik.mingxi.controller;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

//创建一项book的标准引用
class LocalChapterHolder {
	//设置引用列表项的title
	TextView titleView;
	//引入章节项的删除按钮
	Button deleteButton;
	//当前播放的图标
	ImageView iconView;
}
