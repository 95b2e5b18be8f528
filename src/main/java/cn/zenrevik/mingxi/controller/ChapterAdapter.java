/*
 * Adapts the chapter data held by a BookDetailPage to a list view. Counts and items are read from
 * the page's fields, and each row is built by one of the page's builder methods, chosen by the
 * view type fixed at construction.
 */
package cn.zenrevik.mingxi.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.zenrevik.mingxi.model.Song;

//绑定章节List与信息实体
public class ChapterAdapter extends BaseAdapter {

	final BookDetailPage panel;
	//列表项的显示方式
	private int viewType = 1;

	public ChapterAdapter(BookDetailPage panel, int type) {
		this.panel = panel;
		this.viewType = type;
	}

	public final Song getChapterItem(int position) {
		return (Song) panel.episodes.get(position);
	}

	//列表项的总数
	@Override
	public final int getCount() {
		int result = 0;
		// Type 4 shows chapters in groups of ten and rounds up. A count of 23 gives 23/10+1 = 3
		// rows and also sets panel.hasMore. A count of 20 gives 2, and a count of 0 gives 0.
		if (viewType == 4) {
			//每十个章节为一项
			if (panel.count % 10 != 0) {
				panel.hasMore = true;
				result = panel.count / 10 + 1;
			} else {
				result = panel.count != 0 ? panel.count / 10
						: panel.count;
			}
		} else {
			result = panel.count;
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return getChapterItem(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	//根据viewType选择不同的列表项视图
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		View result = view;
		// Types 2 and 3 pick a builder by panel.isSeries, and type 4 always builds a range row.
		// Any other type returns the passed-in view unchanged.
		if (viewType == 2) {
			if (!panel.isSeries) {
				result = panel.buildItemView(position, view);
			} else {
				result = panel.buildSeriesView(position, view);
			}
		} else if (viewType == 3) {
			if (!panel.isSeries) {
				result = panel.buildNumberView(position, view);
			} else {
				result = panel.buildBookItemView(position, view);
			}
		} else if (viewType == 4) {
			result = panel.buildRangeView(position, view);
		}
		return result;
	}

}
