/*
 * Processes the messages a Downloader sends, on the thread where the controller created it, and
 * turns them into task and database updates. A length message stores the file size. Progress
 * messages report a percentage, save the count and finish the task at full size. Error messages
 * either restart a removed file or mark the task failed. After finishing and after most errors it
 * calls reset() and then download(0, controller.tid) to look for another waiting task.
 */
package cn.zenrevik.mingxi.download;

import android.os.Handler;
import android.os.Message;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.IoUtils;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NotificationHelper;

/**
 * 下载句柄
 */
class DownloadHandler extends Handler {

    public DownloadHandler(DownloadController downloadcontroller)
    {
        controller = downloadcontroller;
    }

    @Override
    public void handleMessage(Message message)
    {
        try
        {
            
            // After reset() the task is null, so late messages from a stopped transfer are
            // ignored.
            if(controller.task == null)
            {
                return;
            }
            
            switch(message.what)
            {
            default:
                break;
            case AppConstants.DOWNLOAD_FILELENGTH:
                // arg1 carries the connection's content length, which is -1 when the server gives
                // none.
                controller.task.fileLength = message.arg1;
                if(controller.task != null)
                    DownloadManager.getInstance().setFileLength(controller.task.rid, controller.task.fileLength);
                Logger.d("DownloaderController", (new StringBuilder("fileLength ")).append(controller.task.fileLength).toString());
                break;
                
            case AppConstants.DOWNLOAD_ERROR:
                // Only DownloadThread's "fileRemoved" string matches; error objects that are
                // exceptions take the else branch. The task is cleared back to a fresh waiting
                // task with no sig, so a later selection fetches a new link from byte 0.
                if(message.obj.equals("fileRemoved"))
                {
                    Logger.d("DownloaderController", "收到错误 下载文件已删除");
                    controller.task.fileLength = 0L;
                    controller.task.sig = "";
                    controller.task.format = "";
                    controller.task.downLength = 0;
                    controller.task.status = AppConstants.LOAD_WAIT;
                    DownloadManager.getInstance().updateTask(controller.task);
                    controller.reset();
                    // reset() has just set tid to 0, so this asks selectTask for a waiting task
                    // with tid 0.
                    controller.download(0, controller.tid);
                } else
                {
                    if(controller.task != null)
                        DownloadManager.getInstance().updateProgress(controller.task.rid, controller.task.downLength);
                    // Any other error object is an Exception sent by DownloadThread.
                    Exception error = (Exception)message.obj;
                    DownloadManager.getInstance().setState(controller.task.rid, AppConstants.LOAD_ERROR);//标记下载失败
                    controller.logError((new StringBuilder("DownloadFail: media ")).append(controller.task.name).append("url = ").append(controller.url).append(" error msg: ").toString(), error);
                    controller.notifyFailed(controller.task);
                    controller.reset();
                    // With too little free space the chain stops after a toast; otherwise download
                    // is called again.
                    if(CommonUtil.isSdCardMounted() && CommonUtil.getAvailableSdSizeMb() <= AppConstants.AVIALABLE_MIN_SPACE)
                        CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
                    else
                        controller.download(0, controller.tid);
                }
                break;
                
            case AppConstants.DOWNLOAD_LOADLENGTH:
                // arg1 is the cumulative byte count, including any resume offset.
                controller.task.downLength = message.arg1;//已经下载了arg1个字节
                // The task is complete when the count reaches the length, for example 1000 of 1000
                // bytes; the .ktmp file is then renamed to the final path.
                if(controller.task.downLength >= controller.task.fileLength)
                {
                    Logger.d("DownloaderController", (new StringBuilder("下载完成length ")).append(controller.task.downLength).toString());
                    IoUtils.renameFile((new StringBuilder(String.valueOf(controller.task.tag))).append(".ktmp").toString(), controller.task.tag);
                    
                    if(controller.task != null)
                    {
                        controller.task.status = AppConstants.LOAD_FINISH;//标记下载完成
                        DownloadManager.getInstance().updateTask(controller.task);
                    }
                    controller.notifyFinished(controller.task.tableId, controller.task.rid);
                    String text = (new StringBuilder(String.valueOf(controller.task.name))).append(AppConstants.TIP_FINISH_DOWNLOAD).toString();
                    NotificationHelper.showTemporaryNotification(controller.context, text, false);
                    controller.reset();
                    // This is again called after reset(), so tid is 0 here.
                    controller.download(0, controller.tid);
                } else
                {
                    long currentTime = System.currentTimeMillis();
                    // Percent of bytes so far, for example 250 of 1000 gives 25; this is skipped
                    // while the length is zero or negative.
                    if(controller.task.fileLength > 0L)
                        controller.notifyProgress(controller.task, (int)((100L * controller.task.downLength) / controller.task.fileLength));
                    // Saves the count to the database at most once per 5000 ms to limit writes.
                    if(currentTime - controller.lastUpdateTime >= 5000L && controller.task != null)
                    {
                        DownloadManager.getInstance().updateProgress(controller.task.rid, controller.task.downLength);
                        controller.lastUpdateTime = currentTime;
                    }
                }
                break;
                
            case AppConstants.DOWNLOAD_STOP:
                // Records the byte count reached when a transfer was stopped.
                controller.task.downLength = message.arg1;
                DownloadManager.getInstance().updateProgress(controller.task.rid, controller.task.downLength);
                break;
            }
        }
        catch(Exception e)
        {
            // An exception while handling is only printed, and the message is lost.
            e.printStackTrace();
        }

    }

    final DownloadController controller;
}
