package cn.zenrevik.mingxi.h.net;

import java.util.List;

public interface ArtistListListener {
	void onArtistsLoaded(List artists);
}
