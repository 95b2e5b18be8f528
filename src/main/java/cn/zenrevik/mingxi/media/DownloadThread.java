/*
 * Downloads the PlayDownloader's URL into its cache file over HTTP GET and reports progress to the
 * downloader's handler. A RandomAccessFile opened in "rwd" mode is positioned at startOffset. A
 * range request is sent when resuming, and the full length is reported when starting from zero.
 * Bytes collect in one buffer of PLAY_BUFFER_LEN and are written when it fills, then once more at
 * the end. The loop runs while downloader.running is set, and end of stream clears it. Errors are
 * posted as PLAY_DOWNLOAD_ERROR, and the stream, file and connection are closed in finally.
 */
package cn.zenrevik.mingxi.media;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.Logger;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载线程
 */
class DownloadThread extends Thread {
	final PlayDownloader downloader;
	
	DownloadThread(PlayDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		InputStream is = null;
		try {
			Logger.error("PLAY_ERROR_TEST", "PlayDownload开始下载");
			Logger.debug("PlayDownloader", "doDownload()");
			
			// 起止位置相同，不必再下载
			if (downloader.endOffset != 0 && downloader.startOffset != 0 &&
					downloader.endOffset == downloader.startOffset) {
				// Equal non-zero offsets report endOffset as loaded and return without opening a
				// connection.
				downloader.handler.sendMessage(downloader.handler
						.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, (int) downloader.endOffset, 0));
				return;
			}
			
			// 连接
			URL serviceUrl = new URL(downloader.url);
			conn = (HttpURLConnection) serviceUrl.openConnection();
			// The connect timeout is 15,000 ms. No read timeout is set here.
			conn.setConnectTimeout(5 * 1000 * 3);
			conn.setRequestMethod("GET");
			
			// 准备文件
			file = new RandomAccessFile(new File(downloader.filePath), "rwd");
			// 如果是从0开始的话，下载长度填充
			if (downloader.startOffset == 0) {
				// getContentLength gives -1 when the server sends no length, and that value is
				// posted as is.
				long len = conn.getContentLength();
				downloader.handler.sendMessage(
						downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_FILELENGTH, (int)len, 0));
				
				file.seek(0);
			} else {
				// The Range header must be set before getInputStream opens the connection. The
				// seek makes the resumed bytes land at their own position in the file.
				conn.setRequestProperty("Range", "bytes="+downloader.startOffset+"-"+downloader.endOffset);
				file.seek(downloader.startOffset);
			}
			
			// 读入流，一次读入 PLAY_BUFFER_LEN 这么多
			downloader.downloadedBytes = downloader.startOffset;
			is = conn.getInputStream();
			byte[] buf = new byte[AppConstants.PLAY_BUFFER_LEN];
			// offset is how full buf is. Short reads accumulate until the buffer is full, so two
			// reads of 60% and 40% produce one write.
			int offset = 0;
			while (downloader.running) {
				
				// 读取
				int len = is.read(buf, offset, AppConstants.PLAY_BUFFER_LEN - offset);
				if (len != -1) {
					offset += len;
				} else {
					downloader.running = false;
					continue;
				}
				
				// 写入文件
				if (offset >= AppConstants.PLAY_BUFFER_LEN) { // 在msg中发送进度
					// The cache file is checked before every write. If it was deleted,
					// "cacheFileRemoved" is posted and the loop ends.
					if (!new File(downloader.filePath).exists()) {
						// 缓存文件被删除
						downloader.handler.sendMessage(
								downloader.handler.obtainMessage(
										AppConstants.PLAY_DOWNLOAD_ERROR, "cacheFileRemoved"));
						downloader.running = false;
						continue;
					} else {
						file.write(buf, 0, offset);
						// downloadedBytes began at startOffset, so the posted value is an absolute
						// file position. A 4,096-byte write from offset 1,000 posts 5,096.
						downloader.downloadedBytes += offset;
						downloader.handler.sendMessage(
								downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, 
										(int)downloader.downloadedBytes, 0));
						offset = 0; 
					}
				}
			}
			
			// 写入最后一点
			if (offset != 0) {
				
				// This flushes the partial buffer left when the stream ended or stop() cleared
				// running mid-fill.
				if (!new File(downloader.filePath).exists()) {
					// 缓存文件被删除
					downloader.handler.sendMessage(
							downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_ERROR, "cacheFileRemoved"));
				} else {
					file.write(buf, 0, offset);
					downloader.downloadedBytes += offset;
					downloader.handler.sendMessage(
							downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_LOADLENGTH, 
									(int)downloader.downloadedBytes, 0));
				}
			}
			
			Logger.error("PLAY_ERROR_TEST", "缓存文件停止下载");
			Logger.debug("PlayDownloader", "停止下载");
		} catch (Exception e) {
			// The exception itself travels in obj, so the receiver can tell it from the
			// "cacheFileRemoved" string.
			downloader.handler.sendMessage(downloader.handler.obtainMessage(AppConstants.PLAY_DOWNLOAD_ERROR, e));
			Logger.error("PLAY_ERROR_TEST", "缓存文件下载出错");
			e.printStackTrace();
		} finally {
			try {
				if (is != null)
					is.close();
				if (file != null)
					file.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// disconnect sits outside the inner try, so it still runs when a close throws.
			if (conn != null)
				conn.disconnect();
		}
	}
	
}
