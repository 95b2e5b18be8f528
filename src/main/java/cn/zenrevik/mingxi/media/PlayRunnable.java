package cn.zenrevik.mingxi.media;

import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.UmengStats;

/**
 * 播放线程
 *
 */
class PlayRunnable implements Runnable {
	final PlayController controller;
	
	PlayRunnable(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			try {
				Logger.info("PlayController", "PlayRunnable.run()");
				
				controller.notifyStateChanged(false);
				
				// 新建播放器
				if (PlayController.player == null) {
					// The player is static, created once and reused across runs; its listeners are
					// set only when it is created.
					PlayController.player = new SystemNetPlayer();
					PlayController.player.setCompletionListener(controller.completionListener);
					Logger.error("starttime", "mPlayer == null");
					PlayController.player.setErrorListener(controller.errorListener);
				}
				
				// 播放失败 重试3次
				boolean isPlaying = PlayController.player.play(controller.filePath);				
				// Up to three retries 3 s apart, so a failed start holds this thread for about 9
				// s. restartCount is not reset here, so the limit is shared across runs.
				while (!isPlaying && controller.restartCount < 3) {
					Thread.sleep(3000);
					controller.restartCount++;
					Logger.debug("PlayController", "播放重试 " + controller.restartCount + "次");
					isPlaying = PlayController.player.play(controller.filePath);					
				}
				
				if (!isPlaying) {
					
					if (PlayController.player.getLastError() != null) {
						controller.logError(" MediaPlayerPlayInnerError: ", PlayController.player.getLastError());
						Logger.error("PLAY_ERROR_TEST", "播放InnerError");
					}
					
					UmengStats.reportEventWithLabel("PlayFail", "StartException");
					
					// 跳转下一曲
					if (controller.currentChapter != null) {
						controller.logMessage("开始播放错误 " + controller.currentChapter.name);
					}
					
					// Set before skipping, on both failure paths.
					controller.highQuality = true;
					controller.notifyPlayError(PlayQueue.mBookId, 0, 4);
					controller.stopPlayback();
					controller.sendNextBroadcast();
					return;
				}
				
				// 开始播放
				controller.notifyPlayingChanged(false);
				// 调整时长: the player's length is taken when none is known or it is within 2 min
				if (controller.chapterDuration == 0
						|| PlayController.player.getDuration() - controller.chapterDuration <= 2 * 60 * 1000
						&& controller.chapterDuration - PlayController.player.getDuration() <= 2 * 60 * 1000) {
					controller.chapterDuration = PlayController.player.getDuration();
				}
				controller.savedPosition = controller.repository.getBookStartTime(controller.currentChapter.bookId);
				// The book's saved position is used only if it is past the current resumePosition
				// and before chapterDuration.
				if (controller.resumePosition < controller.savedPosition 
						&& controller.chapterDuration > controller.savedPosition) {
					controller.resumePosition = (int) controller.savedPosition;
					Logger.debug("starttime", "播放器发送音频mLastPos: " + controller.resumePosition);
				}
				if (controller.resumePosition != 0) {
					controller.seekTo(controller.resumePosition);
				}
				Logger.debug("PlayController", "播放器发送音频总时间: " + controller.chapterDuration);
				controller.notifyDuration(controller.chapterDuration);
				controller.startProgressTimer();
			} catch (Exception e) {
				
				// The catch path waits 3 s before skipping. If that sleep throws, the outer catch
				// only prints it.
				controller.logError(" MediaPlayerPlayException: ", e);
				UmengStats.reportEventWithLabel("PlayFail", "StartException");
				
				// 跳转下一曲
				Thread.sleep(3000);
				controller.highQuality = true;
				controller.stopPlayback();
				controller.sendNextBroadcast();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
