package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface AlbumListListener {
	void onAlbumsLoaded(List albums);
}
