/*
 * Handles RELOAD_MESSAGE posted by PlayerMessageHandler. With a player present, it seeks back to
 * the player's current position. Without one, it starts PlayRunnable once the whole file has
 * loaded and buffering has not yet started playback.
 */
package cn.zenrevik.mingxi.media;

import android.os.Handler;
import android.os.Message;
import cn.zenrevik.mingxi.util.Logger;

class ReloadHandler extends Handler {
	final PlayController controller;
	
	ReloadHandler(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			if (msg.what == PlayController.RELOAD_MESSAGE) {
				Logger.debug("PlayController", "重新加载");
				
				if (PlayController.player != null) {
					controller.seekTo(PlayController.player.getCurrentPosition());
				} else if (!controller.localPlaybackStarted && 
						controller.needsBuffering && controller.lastBufferedLength == controller.fileLength) {
					// This covers a download that finished before the start threshold was reached.
					// The flags are cleared so only one play thread starts.
					controller.playedFrom = controller.lastBufferedLength;
					controller.localPlaybackStarted = true;
					controller.needsBuffering = false;
					Logger.info("PlayController", "启动播放线程");
					Thread playThread = new Thread(new PlayRunnable(controller));
					playThread.setName("PlayRunnable");
					playThread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
