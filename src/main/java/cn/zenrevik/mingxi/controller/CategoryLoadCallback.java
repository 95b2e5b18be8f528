/*
 * Receives the asynchronously loaded category entries and stores them on the controller. It
 * forwards them, with the controller's handler, to notifyListStatus, then sends a tracking event
 * labelled with the category.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.h.net.CategoryItemsListener;
import cn.zenrevik.mingxi.tracking.Tracker;

import java.util.List;

class CategoryLoadCallback implements CategoryItemsListener
{
	// 列表加载完后的回调函数
	final CategoryController owner;
	
	CategoryLoadCallback(CategoryController controller) {
		this.owner = controller;
	}
	
	@Override
	public void onCategoryItemsLoaded(List list)
	{
		owner.items = list;
		owner.notifyListStatus(owner.items, owner.handler);
		 Tracker.sendDetailed("viewcat", owner.category.label, 0, "分类");
	}
}
