package cn.zenrevik.mingxi.util;

import android.content.Context;

/**
 * Holds whether the download service was told to exit; ActionReceiver sets it on the exit
 * broadcast.
 */
public class PlayerManager {

    private static PlayerManager instance;
    private boolean downloadExit = false;

    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setDownloadExit(boolean exit) {
        downloadExit = exit;
    }
}
