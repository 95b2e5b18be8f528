/*
 * Resolves a playable link for the current chapter and, on success, sets up the controller and
 * starts the cache download. It first reports the buffered length through progressHandler, and
 * stops early if the file is already fully buffered. It then asks AntiStealingLinkService for a
 * link up to three times, by rid and signature or by bitrate and format. On failure it reports
 * stats and restarts playback, or keeps a partial download when offline. On success it stores the
 * URL and bitrate, sizes the buffers, records the format and signature, builds filePath and calls
 * startDownload. Any exception ends in restartPlayback.
 */
package cn.zenrevik.mingxi.media;

import android.text.TextUtils;
import cn.zenrevik.mingxi.h.net.AntiStealingLinkService;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.library.RecentManager;
import cn.zenrevik.mingxi.model.SongUrl;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.StringUtil;
import cn.zenrevik.mingxi.util.UmengStats;

/**
 * 防盗链线程
 * 
 */
class AslRunnable implements Runnable {
	final PlayController controller;
	
	AslRunnable(PlayController controller) {
		this.controller = controller;
	}

	@Override
	public void run() {
		try {
			Logger.info("PlayController", "PlayerController.AslRunnable");
			// A zero file or buffered length means there is nothing to report yet, so the message
			// is skipped but the lookup still runs.
			if (controller.fileLength == 0 || controller.bufferedLength == 0) {
				
			} else {
				Logger.debug("PlayController", "发送下载长度消息 " + controller.bufferedLength);
				
				// A complete buffer reports fileLength as the loaded length and returns before any
				// link lookup.
				if (controller.bufferedLength >= controller.fileLength) {
					controller.progressHandler.sendMessage(controller.progressHandler
							.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int) controller.fileLength, 0));
					return;
				}
				
				controller.progressHandler.sendMessage(controller.progressHandler
						.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int) controller.bufferedLength, 0));
			}
			
			// Without loadBean there is no rid or signature to look up, so playback is restarted
			// instead.
			if (controller.loadBean == null) {
				Logger.error("PLAY_ERROR_TEST", "mLoadbean==null");
				controller.restartPlayback();
				return;
			}
			
			// The loop runs at least once and at most three times, and stops at the first non-null
			// link. rid is read again on each pass.
			int retry = 0;
			SongUrl link;
			do {
				int rid = controller.loadBean.rid;
				if (controller.lengthUnknown) {
					Logger.info("PlayController", AppConstants.SUPPORT_BITRATE + " -- " + AppConstants.SUPPORT_FORMAT);
					
					link = AntiStealingLinkService.getInstance()
							.getLinkByBitrate(rid, AppConstants.SUPPORT_BITRATE, AppConstants.SUPPORT_FORMAT);
					
				} else {
					String aslResult = controller.loadBean.sig;
					// An empty signature resets bufferedLength to 0 and sets lengthUnknown. Later
					// passes then take the bitrate branch above.
					if (StringUtil.isEmpty(aslResult)) {
						controller.bufferedLength = 0;
						controller.lengthUnknown = true;
						link = AntiStealingLinkService.getInstance()
								.getLinkByBitrate(rid, AppConstants.SUPPORT_BITRATE, AppConstants.SUPPORT_FORMAT);
						
					} else {
						link = AntiStealingLinkService.getInstance()
								.getLinkByRid(rid, aslResult);
					}
				}
				
				Logger.info("PlayController", "重试防盗链 " + retry + " 次");
				retry++;
			} while (link == null && retry < 3);
			
			// A link with an empty url also counts as an error, but the loop only retried on null.
			boolean error = (link == null || TextUtils.isEmpty(link.url));
			// retry equals the number of lookups made, and a failure adds one. Three null lookups
			// report 4, and success on the first lookup reports 1.
			int totalCount = error ? retry + 1 : retry;
			
			UmengStats.reportEventWithLabel("AntiRetryCount", String.valueOf(totalCount));
			
			if (error) {
				
				// 防盗链错误
				if (NetworkUtil.isConnected()) {
					UmengStats.reportEventWithLabel("PlayFail", "AslFail");
				} else {
					UmengStats.reportEventWithLabel("PlayFail", "AslFailNoNet");
				}
				
				if (controller.currentChapter != null) {
					controller.logMessage("防盗链错误 " + controller.currentChapter.name);
					Logger.info("test", "防盗链错误 " + controller.currentChapter.name);
				}
				
				controller.notifyStateChanged(false);
				
				// Offline, the toast and restart happen only when nothing was downloaded; a
				// partial download returns with its state kept. Online, the rid is marked failed
				// before the timeout toast, then playback restarts so that the chapter can be
				// tried again.
				if (!NetworkUtil.isConnected()) {
					if (controller.lastBufferedLength <= 0) { // 一点都没下载
						CommonUtil.showToast(AppConstants.TIP_CHECK_NETWORK);
						Logger.error("PLAY_ERROR_TEST", "一点都没下载");
						controller.restartPlayback();
					}
					
					return;
				}
				
				// 加入错误列表
				PlayQueue.mErrorList.add(PlayQueue.mRid);
				controller.notifyPlayError(PlayQueue.mBookId, 1, 8);
				CommonUtil.showToast(AppConstants.TIP_TIMEOUT);
				Logger.info("PlayController", "获取防盗链失败");
				Logger.error("PLAY_ERROR_TEST", "获取防盗链失败");
				controller.restartPlayback();
				
				return;
			}
			
			// 防盗链成功
			controller.basePath = link.url;
			controller.bitrate = link.bitrate;
			Logger.error("hahah",  "mBitrate"+ controller.bitrate);
			controller.configureBuffers(link.bitrate, link.format);
			RecentManager.getInstance().saveRecent(
					controller.currentRecord, controller.currentChapter.rid, link.format);
			
			// 更新cacheManager
			CacheManager.getInstance().updateFormat(controller.currentChapter.rid, link.format);
			CacheManager.getInstance().updateSig(controller.currentChapter.rid, link.signature);
			
			// 下载缓存
			controller.filePath = CommonUtil.getCachePath(
					String.valueOf(controller.currentChapter.rid), link.format);
			Logger.info("PlayController", "path " + controller.filePath);
			
			controller.startDownload();
		} catch (Exception e) {
			e.printStackTrace();
			controller.restartPlayback();
		}
	}
	
}
