/*
 * Decides how PlayController reacts to a player error. Three environment checks come first, in
 * order: SD card missing, 10 MB or less free, and no network. Each marks the current rid failed,
 * reports, stops playback and shows a toast. A fixed set of codes is then ignored. Any other code
 * stores lastErrorTime and either replays or gives up, marks the rid failed and moves on through
 * sendNextBroadcast. what == 31 is rate-limited through errorCount and errorWindowStart on the
 * controller. Every path returns true.
 */
package cn.zenrevik.mingxi.media;

import android.media.MediaPlayer;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.UmengStats;

/**
 * Handles errors reported by the player.
 */
class PlayErrorListener implements ErrorListener {

		final PlayController controller;

		PlayErrorListener(final PlayController controller) {
			this.controller = controller;
		}

		@Override
		public boolean onPlaybackError(BasePlayer player, int what, int extra) {
			Logger.debug(
					"PlayController", 
					"收到播放器错误消息：what=" + what + ", extra=" + extra);
			
			// The environment checks run before the code checks, so even an otherwise ignored code
			// stops playback when storage or network is unavailable.
			if (!CommonUtil.isSdCardMounted()) { // sd卡不能用
				
				controller.notifyStateChanged(false);
				PlayQueue.mErrorList.add(PlayQueue.mRid);
				controller.appendLog(" Mediaplayer Error: sdcardNotFount");
				controller.notifyPlayError(PlayQueue.mBookId, 0, 4);
				controller.stopPlayback();
				CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
				
			} else if (CommonUtil.getAvailableSdSizeMb() <= 10) { // 存储卡空间不够
				
				controller.notifyStateChanged(false);
				PlayQueue.mErrorList.add(PlayQueue.mRid);
				controller.appendLog(" Mediaplayer Error: noEnoughSpace");
				controller.notifyPlayError(PlayQueue.mBookId, 0, 4);
				controller.stopPlayback();
				CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
				
			} else if (!NetworkUtil.isConnected()) { // 无网络
				
				controller.notifyStateChanged(false);
				PlayQueue.mErrorList.add(PlayQueue.mRid);
				controller.appendLog(" Mediaplayer Error: noNetwork");
				controller.notifyPlayError(PlayQueue.mBookId, 0, 4);
				controller.stopPlayback();
				CommonUtil.showToast(AppConstants.TIP_CHECK_NETWORK);
				
			} else if (what == -38 || what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ||
					what == Integer.MIN_VALUE || what == 44 ||
					(what == -1 && extra == 0)) {
				// 忽略这些错误
				
			} else {
				// Only codes outside the ignore list reach this branch. The time is stored before
				// choosing a branch.
				controller.lastErrorTime = System.currentTimeMillis();				
				if (what == 31) {
					// 错误what==31
					Logger.debug("PlayController", "错误 what == 31");
					// A zero errorCount means no window is open, so this error starts one.
					if (controller.errorCount == 0) {
						controller.errorWindowStart = controller.lastErrorTime;
					}

					// Errors within 5,000 ms of the window start are counted. With errors at 0, 1,
					// 2, 3 and 4 s, counts 1 to 5 each replay, and a sixth at 4.5 s makes 6, which
					// stops playback, clears the window and skips ahead.
					if (controller.lastErrorTime - controller.errorWindowStart <= 5000) {
						controller.errorCount++;
						if (controller.errorCount > 5) {
							controller.appendLog(
									" Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
							UmengStats.reportEventWithLabel("PlayFail", "PlayingError");
							controller.notifyPlayError(PlayQueue.mBookId, 0, 4);
							controller.errorCount = 0;
							controller.errorWindowStart = 0;
							controller.stopPlayback();
							controller.sendNextBroadcast();
						} else {
							controller.replay();
						}
					} else {
						// An error after the window has closed opens a new window with this error
						// counted as the first.
						controller.errorCount = 1;
						controller.errorWindowStart = controller.lastErrorTime;
						controller.replay();
					}
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && 
						extra == 31) {
					
					// Unknown with extra 31 replays every time, with no counter, so it never skips
					// ahead.
					controller.replay();
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && (
						extra == MediaPlayer.MEDIA_ERROR_IO || extra == Integer.MIN_VALUE)) {
					
					// Unknown with an IO or MIN_VALUE extra also replays without limit.
					controller.replay();
				} else if (controller.playErrorRetries < 2) {
					// Other codes get two replays. The third such error marks the rid failed and
					// moves to the next. playErrorRetries is not reset in this class.
					controller.replay();
					controller.playErrorRetries++;
				} else {
					PlayQueue.mErrorList.add(PlayQueue.mRid);
					controller.appendLog(" Mediaplayer Error: what == " + what + " && extra == " + extra);
					UmengStats.reportEventWithLabel("PlayFail", "PlayingError");
					controller.notifyPlayError(PlayQueue.mBookId, 0, 4);
					controller.stopPlayback();
					controller.sendNextBroadcast();
				}
				
			}
			
			// Returns true on every path, including ignored codes.
			return true;
		}
		
	}
