/*
 * Callback that receives one boolean through onSyncChanged.
 */
package cn.zenrevik.mingxi.h.net;

public interface SyncListener {
	void onSyncChanged(boolean sync);
}
