/*
 * Callback that receives search items as a raw List, plus an emptyReply flag.
 */
package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface SearchResultListener {
	void onSearchLoaded(List items, boolean emptyReply);
}
