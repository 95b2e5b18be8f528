/*
 * Performs one HTTP GET transfer for a Downloader on its own thread, writing into the Downloader's
 * local file and reporting through its handler. A zero start offset downloads from the beginning
 * and first reports the content length. A nonzero offset requests a Range and seeks the file to
 * the same position. Bytes are collected until the buffer is full, then written after checking
 * that the file still exists, and the running total is sent as progress. The loop ends at end of
 * stream or when stop() clears running.
 */
package cn.zenrevik.mingxi.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.Logger;

/**
 * 下载线程
 */
class DownloadThread extends Thread {

    DownloadThread(Downloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void run() {
        if (downloader.url != null && !downloader.url.equals("")) {
            if (downloader.localPath != null && !downloader.localPath.equals("")) {
                HttpURLConnection conn = null;
                RandomAccessFile raf = null;
                InputStream is = null;
                try {
                    Logger.d("Downloader", "Downloader.doDownload()");
                    URL url = new URL(downloader.url);
                    conn = (HttpURLConnection) url
                            .openConnection();
                    //连接超时设定
                    conn.setConnectTimeout(5 * 1000);
                    //链接方式   get
                    conn.setRequestMethod("GET");
                    // Mode "rwd" creates the file if absent and writes content to the device
                    // synchronously.
                    raf = new RandomAccessFile(new File(
                            downloader.localPath), "rwd");
                    if (downloader.startOffset == 0) {
                        downloader.sendArgs(AppConstants.DOWNLOAD_FILELENGTH, conn.getContentLength(), 0);
                        raf.seek(0);
                    } else {
                        // HTTP ranges are inclusive, so bytes=4096-10000 asks for 5905 bytes.
                        conn.setRequestProperty("Range", "bytes=" + downloader.startOffset + "-"
                                + downloader.endOffset);
                        raf.seek(downloader.startOffset);
                    }
                    // The total starts at the offset, so reported counts are positions in the
                    // whole file and compare directly with fileLength.
                    downloader.downloadedBytes = downloader.startOffset;
                    is = conn.getInputStream();
                    byte[] data = new byte[AppConstants.BUFFER_DOWNLOADER_LEN];
                    int len = 0;
                    while (downloader.running) {
                        // A read may return fewer bytes than asked, so data accumulates from index
                        // len until the buffer is full. For example, if the buffer held 4096
                        // bytes, reads of 1000, 2000 and 1096 bytes would lead to one write.
                        int read = is.read(data, len, AppConstants.BUFFER_DOWNLOADER_LEN - len);
                        if (read == -1) {
                            break;
                        }
                        Logger.v("Downloader", "一次下载读取完毕:" + read);
                        len += read;
                        if (len == AppConstants.BUFFER_DOWNLOADER_LEN) {
                            // A file that existed when opened may have been deleted since. In that
                            // case the handler is told "fileRemoved" and the transfer ends without
                            // writing.
                            if (!(new File(downloader.localPath)).exists()) {
                                downloader.sendObject(
                                        AppConstants.DOWNLOAD_ERROR,
                                        "fileRemoved");
                                downloader.running = false;
                                raf.close();
                                return;
                            }
                            raf.write(data, 0, len);
                            downloader.downloadedBytes += len;
                            Logger.v("Downloader", "开始下载通知，下载长度："
                                    + (downloader.downloadedBytes / 1024) + "Kb");
                            downloader.sendArgs(
                                    AppConstants.DOWNLOAD_LOADLENGTH,
                                    (int) downloader.downloadedBytes, 0);
                            len = 0;
                        }
                    }
                    // Writes the partial buffer left at end of stream or after a stop, with the
                    // same existence check.
                    if (len != 0) {
                        if (!(new File(downloader.localPath)).exists()) {
                            downloader
                                    .sendObject(
                                            AppConstants.DOWNLOAD_ERROR,
                                            "fileRemoved");
                            downloader.running = false;
                            raf.close();
                            return;
                        }
                        raf.write(data, 0, len);
                        downloader.downloadedBytes += len;
                        downloader.sendArgs(
                                AppConstants.DOWNLOAD_LOADLENGTH,
                                (int) downloader.downloadedBytes, 0);
                    }
                    // A stop is reported only when running was cleared; a natural end of stream is
                    // not reported this way.
                    if (!downloader.running) {
                        downloader.sendArgs(
                                AppConstants.DOWNLOAD_STOP,
                                (int) downloader.downloadedBytes, 0);
                    }
                    Logger.d("Downloader", "停止下载");
                    conn.disconnect();
                    is.close();
                    raf.close();
                    downloader.running = false;
                } catch (Exception e) {
                    // Failures are sent as the Exception object, which DownloadHandler treats as a
                    // failed task.
                    downloader.sendObject(
                            AppConstants.DOWNLOAD_ERROR, e);
                    e.printStackTrace();
                } finally {
                    // Closes what an error or an early return left open.
                    try {
                        if (raf != null)
                            raf.close();
                        if (is != null)
                            is.close();
                    } catch (Exception e) {
                    }
                    if (conn != null)
                        conn.disconnect();
                }
            } else {
                // A missing url or path fails immediately without opening a connection.
                Exception errorObj = new Exception("localFilePath is null");
                downloader.sendObject(
                        AppConstants.DOWNLOAD_ERROR, errorObj);
                downloader.running = false;
            }
        } else {
            Exception errorObj = new Exception("url is null");
            downloader.sendObject(
                    AppConstants.DOWNLOAD_ERROR, errorObj);
            downloader.running = false;
        }
    }

    final Downloader downloader;
}
