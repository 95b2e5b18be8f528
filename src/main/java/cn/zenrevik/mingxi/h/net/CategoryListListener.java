/*
 * Callback that hands over the loaded categories as a raw List.
 */
package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface CategoryListListener {
	void onCategoriesLoaded(List categories);
}
