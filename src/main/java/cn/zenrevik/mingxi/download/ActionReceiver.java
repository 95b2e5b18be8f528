/*
 * Turns the download broadcasts registered by DownloadService into calls on the service's
 * DownloadController, reading the chapter id "rid" and book id "tid" extras, which are 0 when
 * absent. Start requests are ignored while a download runs. Stop requests act only when the
 * running task matches the given rid or tid, and they call download(0, tid), which resets the
 * current transfer and looks for a waiting task of that book. The exit action stops the service
 * and sets the shared exit flag.
 */
package cn.zenrevik.mingxi.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.DownloadExitFlag;

/**
 * 广播接收类
 *
 */
class ActionReceiver
        extends BroadcastReceiver {

    final DownloadService     service;

    ActionReceiver(DownloadService downloadservice) {
        service = downloadservice;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int rid = intent.getIntExtra("rid", 0);
        int tid = intent.getIntExtra("tid", 0);
        // There is no return here; the later branches simply do not match this action.
        if (action.equals("kw.mingxi.download.exit")) {
            Logger.d("DownloadService", "下载服务 收到停止服务");
            service.stopSelf();
            DownloadExitFlag.getInstance(service).setDownloadExit(true);
        }


        if (action.equals("kw.mingxi.download.start")) {

            Logger.d("DownloadService", "收到 开始 广播");
            if (service.controller.isRunning()) {
                return;
            }
            rid = intent.getIntExtra("rid", 0);
            service.controller.download(rid, tid);
        } else if (action
                .equals("kw.mingxi.download.stop")) {
            Logger.d("DownloadService", "收到 暂停 广播");
            rid = intent.getIntExtra("rid", 0);
            // Example: while rid 12 is running, a stop for rid 7 is ignored.
            if (!service.controller.isRunning()
                    || service.controller.getRid() != rid) {
                return;
            }
            service.controller.download(0, tid);
        } else if (action
                .equals("kw.mingxi.download.start.all")) {
            Logger.d("DownloadService", "收到 开始全部 广播");
            if (service.controller.isRunning()) {
                return;
            }
            service.controller.download(rid, tid);
        } else if (action
                .equals("kw.mingxi.download.stop.all")) {
            Logger.d("DownloadService", "收到 暂停全部 广播");
            tid = intent.getIntExtra("tid", 0);
            if (!service.controller.isRunning()
                    || service.controller.getTid() != tid) {
                return;
            }
            service.controller.download(0, tid);
        }
    }

}
