package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface PagedListListener {
	void onPageLoaded(List items, boolean hasMore);
}
