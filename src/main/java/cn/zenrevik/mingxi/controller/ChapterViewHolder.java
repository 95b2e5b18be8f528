/*
 * Plain holder with no logic: it keeps the owning BookDetailPage, fixed at construction, beside
 * the view references for one chapter row.
 */
package cn.zenrevik.mingxi.controller;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//章节各项信息的绑定类，显示在ListView中
class ChapterViewHolder {

	//所属的页面
	final BookDetailPage panel;
	//在队列中的标题
	TextView title;
	//在队列中的字幕
	TextView subtitle;
	//在队列中的图标
	ImageView icon;
	//列表项中的按钮
	Button button;
	//在队列中一项的容器
	RelativeLayout container;
	ChapterViewHolder(BookDetailPage panel) {
		this.panel = panel;
	}

}
