/*
 * Lazily created singleton holding one flag. getInstance is synchronized, so concurrent first
 * calls share one instance.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;

/**
 * Holds whether the download service was told to exit; ActionReceiver sets it on the exit
 * broadcast.
 */
public class DownloadExitFlag {

    private static DownloadExitFlag instance;
    /**
     * Starts false and changes only through setDownloadExit.
     */
    private boolean downloadExit = false;

    public static synchronized DownloadExitFlag getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadExitFlag();
        }
        return instance;
    }

    public void setDownloadExit(boolean exit) {
        downloadExit = exit;
    }
}
