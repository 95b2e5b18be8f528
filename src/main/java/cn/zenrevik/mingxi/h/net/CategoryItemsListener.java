/*
 * Callback that hands over a category's loaded items as a raw List.
 */
package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface CategoryItemsListener {
	void onCategoryItemsLoaded(List items);
}
