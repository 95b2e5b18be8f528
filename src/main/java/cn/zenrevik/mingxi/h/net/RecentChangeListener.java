/*
 * Single-method callback for changes to the recent list, carrying one boolean.
 */
package cn.zenrevik.mingxi.h.net;

public interface RecentChangeListener {
	void onRecentsChanged(boolean changed);
}
