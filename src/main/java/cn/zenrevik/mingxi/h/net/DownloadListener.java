package cn.zenrevik.mingxi.h.net;

public interface DownloadListener {
	void onDownloadChanged(boolean download);
}
