/*
 * Callback receiving an untyped list of ranks once they are loaded.
 */
package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface RankListListener {
	void onRanksLoaded(List ranks);
}
