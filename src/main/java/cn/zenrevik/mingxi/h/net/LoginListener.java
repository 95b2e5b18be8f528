package cn.zenrevik.mingxi.h.net;

public interface LoginListener {
	void onLoginChanged(boolean login);
}
