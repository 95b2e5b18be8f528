/*
 * Passes prepare and release events to PlayController.controlListener when one is set, and
 * otherwise drops them.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlaybackCallback;

class ControlRelay implements PlaybackCallback {

	@Override
	public void onPrepare() {
		if (PlayController.controlListener != null) {
			PlayController.controlListener.onPrepare();
		}
	}

	@Override
	public void onRelease() {
		if (PlayController.controlListener != null) {
			PlayController.controlListener.onRelease();
		}
	}
}
