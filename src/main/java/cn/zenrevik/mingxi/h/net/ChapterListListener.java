/*
 * Callback that hands over the loaded chapters as a raw List.
 */
package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface ChapterListListener {
	void onChaptersLoaded(List chapters);
}
