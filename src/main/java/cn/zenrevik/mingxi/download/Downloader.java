/*
 * Holds the settings and state of one transfer and reports to a handler. start() runs a new
 * DownloadThread on it. stop() clears running and the handler, so the thread ends at its next loop
 * check and sends nothing more.
 */
package cn.zenrevik.mingxi.download;

import android.os.Handler;

import cn.zenrevik.mingxi.util.Logger;

import java.io.File;

/**
 * 下载控制
 */
public class Downloader {

    public Downloader(String downloadUrl, String path, long start, long end, Handler messageHandler)
    {
        downloadedBytes = 0L;//下载长度
        Logger.d("Downloader", "Downloader()");
        url = downloadUrl;//下载地址
        // If the final file is missing, writing goes to path + ".ktmp", which DownloadHandler
        // renames when done; an existing file is written in place.
        if(!(new File(path)).exists())//如果文件不存在
            path = (new StringBuilder(String.valueOf(path))).append(".ktmp").toString();//使用临时文件
        
        localPath = path;//本地存储路径
        startOffset = start;//开始位置
        endOffset = end;//结束位置
        handler = messageHandler; //句柄
    }

    /**
     * Both send methods skip sending once stop() has cleared the handler.
     */
    final void sendArgs(int i, int j, int k)
    {
        Handler h = handler;
        if(h != null)
        {
            h.sendMessage(h.obtainMessage(i, j, k));
        }
    }

    final void sendObject(int i, Object obj)
    {
        Handler h = handler;
        if(h != null)
        {
            h.sendMessage(h.obtainMessage(i, obj));
        }
    }

    public final void start()
    {
        running = true;
        DownloadThread downloadthread = new DownloadThread(this);
        downloadthread.start();
    }

    public void stop()
    {
        running = false;
        handler = null;
    }

    volatile boolean running;
    long        downloadedBytes;
    final String     url;
    final String     localPath;
    final long       startOffset;
    final long       endOffset;
    private volatile Handler handler;
}
