/*
 * Runs on the AslRunnable worker thread and prepares the controller's current task for transfer.
 * It fetches a link from AntiStealingLinkService, by supported bitrate for a fresh download or by
 * rid and stored sig for a resume. It stores the returned url, sig, format and save path in the
 * task and the database, checks free space, and then starts a Downloader that reports to the
 * controller's handler. A failed lookup or an exception marks the task LOAD_ERROR, notifies the
 * listener and resets the controller.
 */
package cn.zenrevik.mingxi.download;

import android.text.TextUtils;

import cn.zenrevik.mingxi.h.net.AntiStealingLinkService;
import cn.zenrevik.mingxi.model.BookDetail;
import cn.zenrevik.mingxi.model.SongUrl;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.StringUtil;

/**
 * 获取防盗链并开始下载
 */
class DownloadRunnable implements Runnable {

    final DownloadController controller;

    DownloadRunnable(DownloadController downloadcontroller)
    {
        controller = downloadcontroller;
    }

    public void run()
    {
        Logger.d("DownloaderController", "DownloadController.AslRunnable");
        SongUrl song;
        try
        {
            if(controller.task != null)
              {
                  // Up to 3 attempts are made: trys counts each pass, so three null results end
                  // the loop with song null.
                  int trys = 0;
                  song = null;
                      do
                    {
                        int rid = controller.task.rid;
                        // A rid of 0 skips the lookup but still uses up an attempt, leaving song
                        // null.
                        if(rid != 0)
                        {
                            if(controller.useSupportBitrate && rid != 0)
                                song = AntiStealingLinkService.getInstance().getLinkByBitrate(rid, AppConstants.SUPPORT_BITRATE, AppConstants.SUPPORT_FORMAT);
                            else
                            if(!controller.useSupportBitrate)
                            {
                                String sig = controller.task.sig;
                                if(sig != null && !sig.equals(""))
                                {
                                    song = AntiStealingLinkService.getInstance().getLinkByRid(rid, sig);
                                } else
                                {
                                    // Without a sig a resume is impossible, so the task falls back
                                    // to a fresh bitrate download from byte 0. The mode flag
                                    // changes too, which later selects the fresh save path and
                                    // offsets.
                                    controller.task.downLength = 0L;
                                    controller.useSupportBitrate = true;
                                    song = AntiStealingLinkService.getInstance().getLinkByBitrate(rid, AppConstants.SUPPORT_BITRATE, AppConstants.SUPPORT_FORMAT);
                                }
                            }
                            Logger.d("DownloaderController", (new StringBuilder("重试防盗链 ")).append(trys).append(" 次").toString());
                        }
                        trys++;//步长
                    } while(song == null && trys < 3);
                    // A missing link or an empty url fails the task; a lack of network is
                    // additionally reported as a failure event.
                    if(song == null || TextUtils.isEmpty(song.url))
                  {
                      //网络连接监测
                        if(!NetworkUtil.isNetworkAvailable())
                           {
                               controller.logFailure(" AslFail: noNetwork");
                           }
                    DownloadManager.getInstance().setState(controller.task.rid, AppConstants.LOAD_ERROR);
                    controller.notifyFailed(controller.task);
                Logger.d("DownloaderController", "获取防盗链失败");
                controller.reset();
                return;
                  }
                controller.url = song.url;
                Logger.d("url", controller.url);
                // The returned signature and format replace the task's own, so the database then
                // holds what a later resume needs.
                controller.task.sig = song.signature;
                controller.task.format = song.format;
                if(controller.useSupportBitrate)
                {
                    // Fresh downloads need the book title as the directory; it is filled from the
                    // book record when missing, before the save path is built.
                    if(StringUtil.isEmpty(controller.task.directory))
                    {
                        BookDetail media = DownloadManager.getInstance().getMedia(controller.task.tableId);
                        if(media != null)
                            controller.task.directory = media.title;
                    }
                    controller.task.tag = CommonUtil.getSongSavePath(controller.task);
                } else
                {
                    // A resume reuses the song path that selectTask already checked.
                    controller.task.tag = CommonUtil.getSongPath(controller.task);
                }
                DownloadManager.getInstance().setUrl(controller.task.rid, controller.task.sig, controller.task.format);
                DownloadManager.getInstance().setPath(controller.task.rid, controller.task.tag);
                Logger.d("DownloaderController", (new StringBuilder("path ")).append(controller.task.tag).toString());
                
                // Without a handler no Downloader is created and the method ends here.
                if(controller.handler != null)
                {
                    // With the SD card mounted and 10 MB or less free, nothing is started and the
                    // controller is freed for a later request.
                    if(CommonUtil.isSdCardMounted() && CommonUtil.getAvailableSdSizeMb() <= AppConstants.AVIALABLE_MIN_SPACE)
                    {
                        CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
                        controller.reset();
                        return;
                    }
                    
                    // Fresh mode uses offset 0 and end 0, so DownloadThread reports the content
                    // length and downloads from the start.
                    long offset = 0L;
                    long end = 0L;
                    if(controller.useSupportBitrate)
                    {
                        controller.downloader = new Downloader(controller.url, controller.task.tag, offset, end, controller.handler);
                    } else
                    {
                        // Resume mode starts at the stored byte count and ends at the known
                        // length; for example, downLength 4096 and fileLength 10000 give the range
                        // bytes=4096-10000. With downLength 0, no Range header is sent.
                        if(0L != controller.task.downLength)
                            offset = controller.task.downLength;
                        else
                            offset = 0L;
                        end = controller.task.fileLength;
                        controller.downloader = new Downloader(controller.url, controller.task.tag, offset, end, controller.handler);
                    }
                    if(controller.downloader != null)
                    {
                        // The transfer continues on DownloadThread, and this thread ends.
                        controller.downloader.start();
                        return;
                    }
                } 

            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            // A failed lookup marks the task failed (-2) and frees the controller, as above.
            if(controller.task != null)
            {
                DownloadManager.getInstance().setState(controller.task.rid, AppConstants.LOAD_ERROR);
                controller.notifyFailed(controller.task);
            }
            controller.reset();
        }
    }
}
