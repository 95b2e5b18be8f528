/*
 * Declares a single no-argument completion callback for download work.
 */
package cn.zenrevik.mingxi.download;

/**
 * 回调接口
 */
public interface DownloadCallback {

    public void onDone();
}
