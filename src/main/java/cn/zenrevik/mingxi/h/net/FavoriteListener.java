package cn.zenrevik.mingxi.h.net;

public interface FavoriteListener {
	void onFavoriteChanged(boolean favorite);
}
