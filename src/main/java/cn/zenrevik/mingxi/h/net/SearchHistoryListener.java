/*
 * Single-method callback for changes to the search history, carrying one boolean.
 */
package cn.zenrevik.mingxi.h.net;

public interface SearchHistoryListener {
	void onSearchHistoryChanged(boolean changed);
}
