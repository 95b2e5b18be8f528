/*
 * Callback reporting that loading started or stopped, as one boolean.
 */
package cn.zenrevik.mingxi.media;

public interface LoadingListener {
	void onLoadingChanged(boolean loading);
}
