/*
 * Receives the sleep-timer message and exits the app through MainScreenController if a sleep mode
 * is still set.
 */
package cn.zenrevik.mingxi.controller;

import android.os.Handler;
import android.os.Message;

import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PlayerState;

class SleepHandler extends Handler {
    final SleepTimerController owner;

    SleepHandler(SleepTimerController sleepTimerController) {
        super();
        owner = sleepTimerController;
    }

    @Override
    public void handleMessage(Message msg) {
        // A value other than -1 in either mode means a timer is active; when both are -1, a late
        // message does nothing.
        if (msg.what == 134217881)
            if (PlayerState.SLEEP_TIME_MODE != -1
                    || PlayerState.SLEEP_SETS_MODE != -1) {
                Logger.debug("appexit", "mainsleep");
                MainScreenController.onAppExit(SleepTimerController.activity);
            }
    }
}
