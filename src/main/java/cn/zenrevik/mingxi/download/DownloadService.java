/*
 * Android service that owns the single DownloadController, receives the five kw.mingxi.download
 * control broadcasts through ActionReceiver, and gives bound clients a DownloadBinder for setting
 * the UI listener. The controller reports to ServiceListener, which forwards to whatever listener
 * is set here. Destroying the service stops the transfer and kills the whole process.
 */
package cn.zenrevik.mingxi.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;

/**
 * 下载service
 */
public class DownloadService extends Service {


    /**
     * Static flag that is true from onCreate until onDestroy.
     */
    public static boolean is_service_on = false;  //下载服务是否已开启

    DownloadController controller;

    private DownloadListener defaultListener = new ServiceListener(this);
    private BroadcastReceiver receiver= new ActionReceiver(this);
    DownloadListener listener;




    @Override
    public final IBinder onBind(Intent intent) {
        return new DownloadBinder(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        is_service_on = true;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("kw.mingxi.download.start");
        intentFilter.addAction("kw.mingxi.download.stop");
        intentFilter.addAction("kw.mingxi.download.start.all");
        intentFilter.addAction("kw.mingxi.download.stop.all");
        intentFilter.addAction("kw.mingxi.download.exit");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so other apps cannot send it
            // these actions.
            registerReceiver(this.receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.receiver, intentFilter);
        }

        controller = new DownloadController(this.getApplicationContext());
        controller.setListener(this.defaultListener);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        is_service_on = false;

        unregisterReceiver(this.receiver);
        if (controller != null) {
            controller.stop();
        }

        //结束本进程
        int myPid = Process.myPid();
        // Ends the process, including any worker threads still running.
        Process.killProcess(myPid);

    }
}
