/*
 * Polls once a second, while the "sp_buble_control" preference is true (default true), whether a
 * home-screen app owns the foreground task. It shows the shared bubble view there and hides it
 * elsewhere.
 */
package cn.zenrevik.mingxi.bubble;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.zenrevik.mingxi.util.PreferenceUtil;

class BubbleHandler extends Handler{
	final BubbleService bubbleService;

	BubbleHandler(BubbleService bubbleService) {
		this.bubbleService = bubbleService;
	}

	@Override
	public void handleMessage(Message msg){
		switch (msg.what) {
		case 100011:
			if(PreferenceUtil.getBoolean("sp_buble_control", true)){
				BubbleService.onHomeScreen=bubbleService.isHomeForeground();
				// bubbleShown keeps the view from being made visible again on every tick while the
				// user stays on the home screen.
				if(BubbleService.onHomeScreen&&!BubbleService.bubbleShown){
					BubbleService.bubbleShown=true;
					BubbleService.bubbleView.setVisibility(View.VISIBLE);
				}else if(!BubbleService.onHomeScreen){
					BubbleService.bubbleShown=false;
					BubbleService.bubbleView.setVisibility(View.GONE);
				}
				// Rescheduling happens only inside the preference check, so turning the preference
				// off ends the loop after the current tick.
				bubbleService.handler.sendEmptyMessageDelayed(100011, 1000L);
			}
			break;
		}
		
	}
}
