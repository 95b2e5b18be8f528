/*
 * Turns download progress from DownloadThread into PlayController state on the handler's thread. A
 * file length is stored, announced and cached under the loadBean rid. Each loaded length updates
 * lastBufferedLength and may start PlayRunnable once enough bytes past the saved position exist.
 * It also saves the length at most every 10 s. ReloadHandler gets a RELOAD_MESSAGE when the
 * download completes or playback nears the downloaded edge. Errors mark the rid failed, then
 * replay, are ignored, or skip to the next chapter after two retries. Exceptions are caught and
 * printed.
 */
package cn.zenrevik.mingxi.media;

import android.os.Handler;
import android.os.Message;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.UmengStats;

/**
 * Handles what DownloadThread posts: PLAY_DOWNLOAD_FILELENGTH carries the file length,
 * PLAY_DOWNLOAD_LOADLENGTH the downloaded length, and PLAY_DOWNLOAD_ERROR an error with a String or
 * Exception in obj.
 */
class PlayerMessageHandler extends Handler {
	final PlayController controller;
	
	PlayerMessageHandler(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			switch(msg.what) {
			case AppConstants.PLAY_DOWNLOAD_FILELENGTH:
				controller.fileLength = msg.arg1;
				controller.notifyTotalLength(controller.fileLength);
				// The cached length is only written when loadBean exists to supply the rid.
				if (controller.loadBean != null) {
					CacheManager.getInstance().updateFileLength(controller.loadBean.rid, controller.fileLength);
				}
				
				Logger.info("PlayController", "fileLength " + controller.fileLength);
				break;
				
			case AppConstants.PLAY_DOWNLOAD_LOADLENGTH:
				int downloadedLength = msg.arg1;
				controller.lastBufferedLength = downloadedLength;
				controller.notifyBufferedLength(downloadedLength);
				
				// Both flags are cleared when the thread starts, so one buffering pass starts at
				// most one play thread.
				if (!controller.localPlaybackStarted && controller.needsBuffering) {
					// Estimates the byte offset of the saved position in ms. At 60,000 ms and a
					// bitrate of 64, 60,000 × 128 × 64 / 1,000 is 491,520 bytes. Playback starts
					// once BUFFER_START_LEN bytes are loaded past that point. The 128L keeps the
					// product in long.
					long offset = controller.savedPosition * 128L * controller.bitrate / 1000L; // 字节
					if (downloadedLength >= offset + AppConstants.BUFFER_START_LEN) {
						// playedFrom records the loaded length at the moment play began, for the
						// reload check below.
						controller.playedFrom = downloadedLength;
						controller.localPlaybackStarted = true;
						controller.needsBuffering = false;
						Logger.info("PlayController", "启动播放线程");
						Thread playThread = new Thread(new PlayRunnable(controller));
						playThread.setName("PlayNetRunnable");
						playThread.start();
					}
				}
				
				boolean shouldSave = false;
				long time = System.currentTimeMillis();
				// lastLengthSaveTime serves here as the time of the last save, so the cached length is
				// written at most every 10 s.
				if (time - controller.lastLengthSaveTime >= 10000) { // 每10秒保存一次已下载长度
					shouldSave = true;
					controller.lastLengthSaveTime = time;
					if (controller.loadBean != null) {
						CacheManager.getInstance().updateLoadLength(controller.loadBean.rid, downloadedLength);
					}
				}
				
				// Only an exact match counts as done. The reload makes ReloadHandler re-seek the
				// player at its position. The length is saved here unless the 10 s save above just
				// did it.
				if (downloadedLength == controller.fileLength) {
					controller.playedFrom = downloadedLength;
					controller.reloadHandler.sendEmptyMessage(PlayController.RELOAD_MESSAGE); // 下载完成，重新加载
					if (controller.loadBean != null && !shouldSave) {
						CacheManager.getInstance().updateLoadLength(controller.loadBean.rid, downloadedLength);
					}
					controller.progressHandler = null;
					controller.notifyDownloadFinished();
				} else {
					if (controller.playedFrom > AppConstants.BUFFER_START_LEN) {
						// Once play started past BUFFER_START_LEN, the check looks at how far
						// playback is below playedFrom. If playbackByteOffset, set by
						// ProgressTimerTask, is within 262,144 bytes of it, playedFrom moves to
						// the current load and a reload is posted. For 1,000,000 against 800,000,
						// the gap of 200,000 triggers it.
						if (controller.playedFrom - controller.playbackByteOffset <= 262144L) {
							controller.playedFrom = downloadedLength;
							controller.reloadHandler.sendEmptyMessage(PlayController.RELOAD_MESSAGE);
						}
					}
				}
				break;
				
			case AppConstants.PLAY_DOWNLOAD_ERROR:
				Logger.error("PLAY_ERROR_TEST", "PlayController");
				Logger.debug("PlayController", "播放控制 收到错误" + msg.obj);
				// Every error marks the rid failed first, even those that go on to replay.
				PlayQueue.mErrorList.add(PlayQueue.mRid);

				
				// "cacheFileRemoved" gets stop, toast and replay in both branches. Other errors
				// are ignored while a non-local player exists, and otherwise retried.
				if (controller.player != null && !controller.player.isLocalPlayback()) {
					if (msg.obj.equals("cacheFileRemoved")) {
						Logger.debug("PlayController", "收到错误 (msg.obj).equals(cacheFileRemoved)");
						// 缓存文件被删除，重新加载文件
						controller.stopPlayback();
						CommonUtil.showToast("缓存文件被删除,重新为您播放");
						controller.replay();
						break;
					} else {
						Logger.debug("PlayController", "收到错误 其他");
						break;
					}
				} else {
					if (msg.obj.equals("cacheFileRemoved")) {
						controller.stopPlayback();
						CommonUtil.showToast("缓存文件被删除,重新为您播放");
						controller.replay();
						break;
					} else {
						Logger.debug("PlayController", "播放控制 收到错误 其他错误");
						
						// Two replays via downloadErrorRetries before giving up and skipping to the
						// next.
						if (controller.downloadErrorRetries < 2) {
							controller.replay();
							controller.downloadErrorRetries++;
							break;
						}
						
						// DownloadThread only posts the "cacheFileRemoved" string, which is
						// handled above, so obj here is the Exception from its catch block.
						controller.logError(" DownloadFail: media "
								+ (controller.currentChapter != null ? controller.currentChapter.name : "") + "url = " + controller.basePath
								+ " error msg: ", (Exception) msg.obj);
						UmengStats.reportEventWithLabel("PlayFail", "DownloadFail");
						if (controller.currentChapter != null) {
							controller.logMessage("下载中错误 " + controller.currentChapter.name);
						}
						
						controller.notifyStateChanged(false);
						controller.notifyPlayError(PlayQueue.mBookId, 1, 9);
						controller.stopPlayback();
						controller.sendNextBroadcast();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
