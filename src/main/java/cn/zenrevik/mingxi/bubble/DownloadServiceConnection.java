/*
 * Connection for the DownloadService binding; it only flips BubbleLayout.downloadBound so taps
 * stop rebinding while connected.
 */
package cn.zenrevik.mingxi.bubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class DownloadServiceConnection implements ServiceConnection{
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		BubbleLayout.downloadBound=true;
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		BubbleLayout.downloadBound=false;
		
	}
}
