/*
 * Runs one download at a time. download() resets any previous transfer, then selectTask and
 * initTask choose a task through DownloadManager and mark it started, and a thread named
 * AslRunnable runs DownloadRunnable, which gets a link and starts a Downloader. The task, url,
 * downloader, handler and useSupportBitrate fields are shared with DownloadRunnable and
 * DownloadHandler. The handler's messages finish or fail the task and call download with rid 0 to
 * look for another waiting one. Events reach the single listener through the notify methods.
 */
package cn.zenrevik.mingxi.download;

import android.content.Context;
import android.os.Handler;

import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NotificationHelper;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.StringUtil;
import cn.zenrevik.mingxi.util.UmengStats;

import java.io.File;
import java.util.Iterator;
import java.util.List;

/**
 * 下载控制类
 */
public class DownloadController {

    /**
     * Starts idle with no listener; useSupportBitrate true means a fresh link is requested by
     * bitrate.
     */
    public DownloadController(Context context) {
        useSupportBitrate = true; //是否使用支持速率
        running = false;
        listener = null;
        callback = null;
        this.context = context;
    }

    /**
     * Prefixes the class tag to the message and reports it as an error event; logError does the
     * same with an exception attached.
     */
    void logFailure(String s) {
        String prefix = "DownloaderController";
        s = (new StringBuilder(String.valueOf(prefix))).append(s).toString();
        UmengStats.reportError(s);
    }

    void logError(String s, Exception exception) {
        String prefix = "DownloaderController";
        s = (new StringBuilder(String.valueOf(prefix))).append(s).toString();
        UmengStats.reportException(s, exception);
    }

    private boolean initTask(int ridParam, int tidParam) {// rid 广播id， tid 书名id
        boolean flag = false;
        Logger.d("DownloaderController", "进入 DownloadController.init()");
        // Set before selection so isRunning already reports busy; selectTask clears it again when
        // no task is found.
        this.running = true;
        if (!this.selectTask(ridParam, tidParam))// 已接收到task
        {
            return false;
        }

        try {
            if (this.task != null) {
                //设置下载状态
                DownloadManager.getInstance().setState(this.task.rid, AppConstants.LOAD_START);
                AppConstants.RID = this.task.rid;
                this.notifyStarted(this.task.tableId, this.task.rid);

                // Handler() binds to the Looper of the thread calling download(), so
                // DownloadThread's messages are handled on that thread and not on the worker.
                this.handler = new DownloadHandler(this);

                //开始下载通知
                String text = (new StringBuilder(String.valueOf(this.task.name))).append(AppConstants.TIP_START_DOWNLOAD).toString();
                NotificationHelper.showTemporaryNotification(context, text, true);

                flag = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    /**
     * Stopping the Downloader also drops its handler, so messages still coming from the old
     * DownloadThread are discarded. Every per-task field then returns to its idle value. This must
     * run before a new task is chosen.
     */
    final void reset() { //reset 重新设置
        try {
            if (this.downloader != null) {
                this.downloader.stop();
                this.downloader = null;
            }
            this.url = null;
            this.task = null;
            this.useSupportBitrate = true;
            this.rid = 0;
            this.tid = 0;
            this.running = false;
            AppConstants.RID = 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    // 选出要下载的任务：rid 为 0 时取该书（或全部）中第一个等待中的任务，否则按 rid 取（已完成的改取等待中的）
    private boolean selectTask(int rid1, int tid1) {// rid 广播id， tid 书名id，
        boolean flag = false;
        try {
            this.task = null;
            if (rid1 == 0)//如果为0，说明是下载的全部
            {
                // These are the tasks of the given book; the first one in LOAD_WAIT is taken, and
                // if none is waiting, task stays null.
                List tasks = DownloadManager.getInstance().getTasksByTid(tid1);// 获取书籍下的下载列表
                if (tasks != null && tasks.size() != 0)// 该书有下载任务
                {
                    Iterator iterator = tasks.iterator();
                    DownloadTask candidate;
                    /**
                     * 遍历下载列表，查找等待状态的任务
                     */
                    while (iterator.hasNext()) {
                        candidate = (DownloadTask) iterator.next();
                        if (candidate.status != AppConstants.LOAD_WAIT) {
                            continue;
                        }
                        this.task = candidate;
                        break;
                    }
                } else//为空的情况
                {
                    // Only reached when the book has no tasks at all; a book whose tasks are all
                    // non-waiting does not fall back to this list.
                    List tasks1 = DownloadManager.getInstance().getAllTasks();
                    if (tasks1 != null && tasks1.size() != 0) {
                        Iterator iterator1 = tasks1.iterator();
                        DownloadTask candidate1;
                        while (iterator1.hasNext()) {
                            candidate1 = (DownloadTask) iterator1.next();
                            if (candidate1.status != AppConstants.LOAD_WAIT) {
                                continue;
                            }
                            this.task = candidate1;
                            break;
                        }
                    }
                }
            } else {
                this.task = DownloadManager.getInstance().getTask(rid1);
                // A finished chapter asked for again stays finished; the next waiting one is taken.
                if (this.task != null && this.task.status == AppConstants.LOAD_FINISH)
                    return selectTask(0, tid1);
            }

            if (task != null) {
                this.rid = this.task.rid;
                this.tid = this.task.tableId;
                // A stored sig means a link was fetched before, so the task is resumed with that
                // sig instead of a fresh bitrate lookup.
                if (!StringUtil.isEmpty(this.task.sig)) {
                    this.useSupportBitrate = false;
                    // With partial data recorded, either the final file or its .ktmp copy must
                    // exist. If neither does, the resume restarts from byte 0 and the path is not
                    // rewritten.
                    if (task.fileLength != 0	//文件长度和已下载长度都不为0
                            && task.downLength != 0) {
                        if (!(new File(CommonUtil.getSongPath(this.task))).exists() && !(new File((new StringBuilder(
                                String.valueOf(CommonUtil.getSongPath(this.task)))).append(".ktmp").toString())).exists())//文件不存在
                        {
                            CommonUtil.showToast(AppConstants.TIP_NO_LOAD_FILE);
                            Logger.d("DownloaderController", "下载文件不存在");
                            this.task.downLength = 0L;
                            return true;
                        }
                        this.task.tag = CommonUtil.getSongPath(this.task);
                        DownloadManager.getInstance().setPath(this.task.rid, this.task.tag);
                    }
                }
                flag = true;
            } else {
                // There is no task to run, so the controller is idle again and download() starts
                // no thread.
                this.running = false;
                flag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    /**
     * Synchronized so two callers cannot interleave reset and setup. A stored SUPPORT_NONE for
     * media support blocks every download with a toast; an unset value reads as -1.
     */
    public final synchronized void download(int rid, int tid) {
        Logger.d("DownloaderController", "download()");
        int support_status = PreferenceUtil.getInt(
                AppConstants.SP_SUPPORT_MEDIA, -1);

        if (support_status == AppConstants.SUPPORT_NONE) {
            CommonUtil.showToast(AppConstants.TIP_NOT_SUPPORT);
            return;
        }
        reset();
        if (initTask(rid, tid)) {
            Thread thread = new Thread(new DownloadRunnable(this));
            thread.setName("AslRunnable");
            thread.start();
        }
    }

    public final void setListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    /**
     * Each notify method forwards to the listener only when one is set; in the service that
     * listener is ServiceListener.
     */
    final void notifyFailed(DownloadTask downloadTask) {
        if (this.listener != null) {
            this.listener.onTaskFailed(downloadTask);
        }
    }

    final void notifyProgress(DownloadTask downloadTask, int i) {
        if (this.listener != null) {
            this.listener.onTaskProgress(downloadTask, i);
        }
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final int getRid() {
        return this.rid;
    }

    final void notifyStarted(int i, int j) {
        if (this.listener != null) {
            this.listener.onTaskStarted(i, j);
        }
    }

    public final int getTid() {
        return this.tid;
    }

    final void notifyFinished(int i, int j) {
        if (this.listener != null) {
            this.listener.onTaskFinished(i, j);
        }
    }

    public final void stop() {
        reset();
    }

    /**
     * Current task, shared with DownloadRunnable and DownloadHandler; null means idle, and handler
     * messages then do nothing.
     */
    DownloadTask task;
    int tid;
    private int rid;
    Context context;
    Handler handler;

    Downloader downloader;
    /**
     * True means a fresh link by bitrate, a new save path and a download from byte 0. False means
     * a resume with the stored sig from downLength.
     */
    boolean useSupportBitrate;
    private boolean running;
    private DownloadListener listener;
    private DownloadCallback callback;
    String url;
    /**
     * Time in ms of the last progress write, used by DownloadHandler to save progress at most
     * every 5000 ms.
     */
    long lastUpdateTime;
}
