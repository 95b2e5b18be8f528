/*
 * Refreshes the play controls. Start reuses the current view, while stop first rebuilds it from
 * cached values.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.media.PlaybackListener;

class SourceListenerRelay implements PlaybackListener {

	@Override
	public void onStart() {
		PlayController.showControl();
	}

	@Override
	public void onStop() {
		PlayController.createControlView();
		PlayController.showControl();
	}
}
