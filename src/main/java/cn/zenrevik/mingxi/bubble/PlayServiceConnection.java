/*
 * On connect, marks the layout bound, stores the PlayBinder in BubbleLayout's static field and
 * attaches PlayController's event and state listeners. On disconnect, it clears the event listener
 * and resets the field and the bound flag, so the next tap binds again.
 */
package cn.zenrevik.mingxi.bubble;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.zenrevik.mingxi.controller.PlayController;
import cn.zenrevik.mingxi.media.PlayBinder;

class PlayServiceConnection implements ServiceConnection{
	final BubbleLayout bubbleLayout;

	PlayServiceConnection(BubbleLayout bubbleLayout) {
		this.bubbleLayout = bubbleLayout;
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder binder) {
		bubbleLayout.playServiceBound=true;
		BubbleLayout.playService=(PlayBinder)binder;
		BubbleLayout.playService.setEventListener(PlayController.mPlayEventListener);
		BubbleLayout.playService.setStateListener(PlayController.mOnMediaControlListener);
	}
	
	@Override 
	public void onServiceDisconnected(ComponentName arg0) {
		if(BubbleLayout.playService!=null){
			BubbleLayout.playService.clearEventListener();
		}
		BubbleLayout.playService=null;
		bubbleLayout.playServiceBound=false;
		
	}
}
