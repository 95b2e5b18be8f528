package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface SongListListener {
	void onSongsLoaded(List songs);
}
