/*
 * Runs on its own thread and works entirely through the package-private fields of the
 * PreCacheController passed in, which prepareCache has already filled. It asks
 * AntiStealingLinkService for a link up to three times, choosing either by default bitrate and
 * format or by the stored signature. It then writes the link's format and signature back through
 * CacheManager and derives the cache path. Last, it hands url, path and offsets to a new
 * PlayDownloader that reports to the controller's handler.
 */
package cn.zenrevik.mingxi.media;

import android.text.TextUtils;

import cn.zenrevik.mingxi.h.net.AntiStealingLinkService;
import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.model.SongUrl;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;

/**
 * Background half of PreCacheController.preCacheNext. It obtains a playable link, records it and starts
 * the download.
 */
class PlayOrderRunnable implements Runnable {
    final PreCacheController controller;

    PlayOrderRunnable(PreCacheController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        try {

            Logger.info("PreCacheController", "PlayOrderDownload.AslRunnable");

            // && binds tighter than ||, so this exits when the file is already fully cached, for
            // example 3145728 of 3145728 bytes. It also exits when no cache record was loaded,
            // which is the case for items already downloaded.
            if (controller.fileLength != 0
                    && controller.cachedLength != 0
                    && controller.cachedLength == controller.fileLength
                    || controller.cacheBean == null) {
                return;
            }

            SongUrl songUrl = null;

            int retryCount = 0;
            // At most three attempts are made; the loop ends early as soon as a link object is
            // returned.
            do {

                int songRid = controller.cacheBean.rid;

                if (controller.needsDefaultRate) {
                    Logger.info("PreCacheController",
                            AppConstants.SUPPORT_BITRATE + " -- "
                                    + AppConstants.SUPPORT_FORMAT);

                    songUrl = AntiStealingLinkService.getInstance()
                            .getLinkByBitrate(songRid,
                                    AppConstants.SUPPORT_BITRATE,
                                    AppConstants.SUPPORT_FORMAT);
                } else {
                    String sig = controller.cacheBean.sig;
                    if (sig == null || sig.equals("")) {
                        // 数据库中无缓存标示, 使用默认码率重新下载
                        controller.cachedLength = 0;
                        // Setting the flag also makes later retries take the bitrate branch, and
                        // makes the download below start from zero.
                        controller.needsDefaultRate = true;
                        songUrl = AntiStealingLinkService.getInstance()
                                .getLinkByBitrate(songRid,
                                        AppConstants.SUPPORT_BITRATE,
                                        AppConstants.SUPPORT_FORMAT);
                    } else {
                        songUrl = AntiStealingLinkService.getInstance()
                                .getLinkByRid(controller.cacheBean.rid, sig);
                    }
                }
                Logger.info("PreCacheController", "预缓冲 "
                        + controller.cacheBean.name + ", 重试防盗链 "
                        + retryCount + " 次");
                retryCount++;

            } while (songUrl == null && retryCount < 3);

            // A returned link with an empty url counts as failure; nothing is recorded or
            // downloaded.
            if (songUrl == null || TextUtils.isEmpty(songUrl.url)) {
                Logger.info("PreCacheController", "获取防盗链失败");
                return;
            }

            controller.playUrl = songUrl.url;

            // 更新数据库下载格式和下载标示

            CacheManager.getInstance().updateFormat(controller.chapterId, songUrl.format);
            CacheManager.getInstance().updateSig(controller.chapterId, songUrl.signature);

            // The path is keyed by chapter id and by the format the service returned, which can
            // differ from the stored one.
            controller.localPath = CommonUtil.getCachePath(controller.chapterId
                    + "", songUrl.format);
            Logger.info("PreCacheController", "path " + controller.localPath);

            // reset clears the handler, and so does the handler itself once it sees the file
            // complete; in either case no downloader starts here.
            if (controller.cacheHandler == null) {
                return;
            }
            // Default-rate links start a fresh download at offset zero with no known length.
            if (controller.needsDefaultRate) {
                controller.downloadTask = new PlayDownloader(
                        controller.playUrl, controller.localPath, 0, 0,
                        controller.cacheHandler);
            } else {

                // 断点续传预缓冲
                // fileLength must fit an int here. For example, 1048576 cached of 3145728
                // continues the partial file instead of starting at zero.
                controller.downloadTask = new PlayDownloader(
                        controller.playUrl, controller.localPath, controller.cachedLength,
                        (int) controller.fileLength, controller.cacheHandler);

            }

            if (controller.downloadTask != null) {
                controller.downloadTask.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
