/*
 * Turns play and pause changes from the progress controls into messages for
 * PlayController.uiHandler, and turns seek requests into a broadcast sent from
 * PlayController.activity.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;

import cn.zenrevik.mingxi.media.PlayStatusListener;

class MediaControlForwarder implements PlayStatusListener {
	
	@Override
	public void onPlayChanged(boolean local) {
		// Both branches send what 134217729, and only the Boolean obj differs, carrying the local
		// flag.
		if (local) {
			//本地播放
			PlayController.uiHandler.sendMessage(PlayController.uiHandler.obtainMessage(
					134217729, true));
		} else {//在线播放
			PlayController.uiHandler.sendMessage(PlayController.uiHandler.obtainMessage(
					134217729, false));
		}
	}

	@Override
	public void onPlayChangedWithCode(boolean local, int progress) {
		// Receivers read the extras local and pos, and pos carries progress unchanged.
		Intent intent = new Intent("kw.mingxi.seek");
		intent.putExtra("local", local);
		intent.putExtra("pos", progress);

		PlayController.activity.sendBroadcast(intent);
	}

	@Override
	public void onPauseChanged(boolean local) {
		if (local) {
			PlayController.uiHandler.sendMessage(PlayController.uiHandler.obtainMessage(
					134217730, true));
		} else {
			PlayController.uiHandler.sendMessage(PlayController.uiHandler.obtainMessage(
					134217730, false));
		}
	}

}
