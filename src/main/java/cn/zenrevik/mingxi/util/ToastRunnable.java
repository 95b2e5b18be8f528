package cn.zenrevik.mingxi.util;

import android.widget.Toast;

import cn.zenrevik.mingxi.App;

/**
 * Shows a short toast with its fixed message from the application context when run, for posting to
 * the UI thread.
 */
class ToastRunnable implements Runnable {
    
    private final String message;

    ToastRunnable(String message) {
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
}
