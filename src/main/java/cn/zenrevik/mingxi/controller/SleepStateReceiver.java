/*
 * Ignores the contents of the intent. Every broadcast this receiver is registered for makes the
 * owning PlayingPanel redraw its sleep buttons.
 */
package cn.zenrevik.mingxi.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//睡眠设定变化的广播监听，刷新播放页的定时、定集按钮
class SleepStateReceiver extends BroadcastReceiver {
	final PlayingPanel panel;
	SleepStateReceiver(PlayingPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		panel.refreshSleepButtons();
	}

}
