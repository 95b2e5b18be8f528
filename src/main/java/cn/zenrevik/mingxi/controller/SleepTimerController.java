/*
 * Runs the sleep timer. A daemon Timer runs SleepTask every minute to decrement
 * PlayerState.SLEEP_TIME_COUNT. A delayed handler message reaches SleepHandler after the full span
 * to exit the app. Changes to the count are followed by a "cn.zenrevik.sleep_set" broadcast. A
 * single instance keeps the activity from the first getInstance call.
 */
package cn.zenrevik.mingxi.controller;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import java.util.Timer;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PlayerState;

public final class SleepTimerController {

    // 定时关闭设置
    private static SleepTask sleepTask;
    /**
     * A daemon thread shared by every SleepTask; it does not keep the process alive by itself.
     */
    private static Timer timer = new Timer(true);

    private Handler handler = new SleepHandler(this);

    private static SleepTimerController instance;
    static FragmentActivity activity;

    private SleepTimerController() {
    }

    public static SleepTimerController getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new SleepTimerController();
            // The activity is stored only on the first call; later arguments are ignored.
            SleepTimerController.activity = activity;
        }
        return instance;
    }

    void sendSleepBroadcast() {
        Intent it = new Intent();
        it.setAction("cn.zenrevik.sleep_set");
        activity.sendBroadcast(it);
    }

    /**
     * Zeroes the count and removes the pending exit message.
     */
    public void cancelSleep() {
        PlayerState.SLEEP_TIME_COUNT = 0;
        sendSleepBroadcast();
        handler.removeMessages(134217881);
    }

    public void startSleep(int minutes) {
        // The previous task is cancelled so only one countdown ticks.
        if (sleepTask != null)
            sleepTask.cancel();
        sleepTask = new SleepTask(this);
        PlayerState.SLEEP_SETS_MODE = -1;
        // The first tick comes after one minute, then one every minute: for 30 minutes the count
        // reaches 0 as the exit message arrives.
        timer.schedule(sleepTask, 60 * 1000, 60 * 1000);

        PlayerState.SLEEP_TIME_COUNT = minutes;
        Logger.debug("sleep", "sendSleepMode:" + PlayerState.SLEEP_TIME_COUNT);

        CommonUtil.showToast(AppConstants.TIP_CANCEL_SLEEP_BEFORE + minutes
                + AppConstants.TIP_CANCEL_SLEEP_END);

        sendSleepBroadcast();
        Message msg = handler.obtainMessage(134217881);
        // The 1000L makes the product long: 30 minutes gives 1 800 000 ms.
        handler.sendMessageDelayed(msg, minutes * 1000L * 60);
    }

    public void resetSleepTimer() {
        // Replaces the delayed exit with an immediate message, so SleepHandler checks the modes
        // now.
        handler.removeMessages(134217881);
        triggerSleepCheck();
    }

    public void restartSleepTimer(int minutes) {
        // The old message is removed first so only the new delay remains.
        handler.removeMessages(134217881);
        startSleep(minutes);
    }

    public void triggerSleepCheck() {
        Message msg = handler.obtainMessage(134217881);
        handler.sendMessage(msg);
    }
}
