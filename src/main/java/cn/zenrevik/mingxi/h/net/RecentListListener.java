/*
 * Callback that hands over the loaded recent entries as a raw List.
 */
package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface RecentListListener {
	void onRecentsLoaded(List recents);
}
