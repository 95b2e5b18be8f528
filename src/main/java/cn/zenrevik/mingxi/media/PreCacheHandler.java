/*
 * Receives downloader progress messages on the thread that created it and writes them into the
 * shared PreCacheController fields. It persists lengths through CacheManager only while a cache
 * record is loaded. Errors either restart pre-caching or are reported followed by a reset, and any
 * exception while handling is printed and swallowed.
 */
package cn.zenrevik.mingxi.media;

import android.os.Handler;
import android.os.Message;

import cn.zenrevik.mingxi.library.CacheManager;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.Logger;

class PreCacheHandler extends Handler {
    final PreCacheController controller;

    PreCacheHandler(PreCacheController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            switch (msg.what) {
            case AppConstants.PLAY_DOWNLOAD_FILELENGTH:
                // arg1 is an int, so only lengths within int range can be carried.
                controller.fileLength = msg.arg1;// 获取文件长度
                if (controller.cacheBean != null) {
                    CacheManager.getInstance().updateFileLength(controller.chapterId, controller.fileLength);
                }
                Logger.info("PreCacheController",
                        "fileLength " + controller.fileLength);
                break;

            case AppConstants.PLAY_DOWNLOAD_LOADLENGTH:
                controller.cachedLength = msg.arg1;// 获取缓存长度

                boolean mIsSaved = false;
                long curTime = System.currentTimeMillis();
                // Saves are throttled to one per ten seconds; with lastUpdateTime zero after
                // reset, the first message always saves.
                if (curTime - controller.lastUpdateTime >= 10 * 1000) {
                    controller.lastUpdateTime = curTime;// 每十秒保存一次
                    if (controller.cacheBean != null) {
                        CacheManager.getInstance().updateLoadLength(controller.chapterId,
                                controller.cachedLength);
                    }
                    mIsSaved = true;
                }

                // On completion the length is saved once more unless this same message already
                // saved it, and the handler detaches itself from the controller.
                if (controller.cachedLength == controller.fileLength) {
                    // 最后时候保存一次
                    if (controller.cacheBean != null && !mIsSaved) {
                        CacheManager.getInstance().updateLoadLength(controller.chapterId,
                                controller.cachedLength);
                    }

                    controller.cacheHandler = null;
                }
                break;

            case AppConstants.PLAY_DOWNLOAD_ERROR:
                Logger.trace("PLAY_ERROR_TEST", "PreCacheController");

                Logger.debug("PreCacheController",
                        "预缓冲控制 收到错误" + msg.obj);
                // The string cacheFileRemoved restarts the whole pre-cache for the next item; any
                // other payload is cast to Exception for reporting.
                if (msg.obj.equals("cacheFileRemoved")) {
                    controller.preCacheNext();
                } else {
                    Logger.debug("PreCacheController",
                            "播放控制 收到错误 其他错误");
                    controller.logError(" DownloadFail: media "
                            + controller.currentChapter.name + "url = "
                            + controller.playUrl + " error msg: ",
                            (Exception) msg.obj);

                    // reset stops the downloader and clears the controller state, leaving nothing
                    // pre-cached until the next preCacheNext.
                    controller.reset();
                }
                break;

            default:
            }
        } catch (Exception e) {

            e.printStackTrace();

        }
    }
}
