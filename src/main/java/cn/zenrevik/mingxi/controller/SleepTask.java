/*
 * Counts down one minute of the sleep timer each time it runs, then sends the sleep-set broadcast.
 */
package cn.zenrevik.mingxi.controller;

import java.util.TimerTask;

import cn.zenrevik.mingxi.util.PlayerState;

class SleepTask extends TimerTask {
    final SleepTimerController owner;

    SleepTask(SleepTimerController sleepTimerController) {
        super();
        owner = sleepTimerController;
    }

    @Override
    public void run() {
        // Runs on the Timer's background thread and changes the shared static count.
        PlayerState.SLEEP_TIME_COUNT--;
        owner.sendSleepBroadcast();
    }
}
