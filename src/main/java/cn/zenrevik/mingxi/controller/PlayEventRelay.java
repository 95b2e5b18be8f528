/*
 * Receives progress events from the playback service and stores file length, buffer, duration and
 * position in PlayController's static fields. While PlayerState.isAppActivityOpened is true, it
 * also posts a task carrying the new value to the activity's UI thread. Buffer progress
 * additionally goes to PlayController.eventListener when one is set, and it swaps the bubble
 * image.
 */
package cn.zenrevik.mingxi.controller;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.bubble.BubbleLayout;
import cn.zenrevik.mingxi.media.PlayProgressListener;
import cn.zenrevik.mingxi.util.PlayerState;

/**播放事件回调*/
class PlayEventRelay implements PlayProgressListener {

	@Override
	public void onPlayStateChanged(boolean local) {
		if (PlayerState.isAppActivityOpened) {
			// Posts the same message code and flag as a non-local pause change in
			// MediaControlForwarder.
			PlayController.uiHandler.sendMessage(PlayController.uiHandler.obtainMessage(
					134217730, false));
			PlayController.activity.runOnUiThread(new ResetViewsTask(this));
		}
	}

	@Override
	public void onBufferProgress(boolean local, int progress) {
		if (PlayController.eventListener != null) {
			PlayController.eventListener.onBufferProgress(local, progress);
		}
		if (PlayerState.isAppActivityOpened) {
			PlayController.activity.runOnUiThread(new RebuildControlTask(this));
		}
		// The bubble image is set on every buffer update, whether or not the activity is open.
		if (BubbleLayout.getImgBubble() != null) {
			BubbleLayout.getImgBubble().setImageResource(R.drawable.plane2);
		}
	}

	@Override
	public void onSeekRange(boolean local, int left, int right, int max) {
		if (PlayerState.isAppActivityOpened) {
			PlayController.activity.runOnUiThread(new SeekRangeTask(this, local, left, right, max));
		}
	}

	@Override
	public void onFileLengthChanged(final boolean local, long totalBuffer) {
		// The value is cached even while the activity is closed, so createControlView can seed a
		// later view with it.
		PlayController.mTotalBuffer = totalBuffer;
		if (PlayerState.isAppActivityOpened) {
			PlayController.activity.runOnUiThread(new BufferDurationTask(this, totalBuffer));
		}
	}

	@Override
	public void onDurationChanged(boolean local, long buffer) {
		 PlayController.mBuffer = buffer;
		if (PlayerState.isAppActivityOpened) {
			PlayController.activity.runOnUiThread(new TotalBufferTask(this, buffer));
		}
	}

	@Override
	public void onCacheChanged(boolean local, long duration) {
		PlayController.mDuration = duration;
		if (PlayerState.isAppActivityOpened) {
			PlayController.activity.runOnUiThread(new DurationUpdateTask(this, duration));
		}
	}

	@Override
	public void onPositionChanged(boolean local, long currentPosition) {
		PlayController.mCurrentPosition = currentPosition;
		if (PlayerState.isAppActivityOpened) {
			PlayController.activity.runOnUiThread(new PositionUpdateTask(this,currentPosition));
		}
	}

}
