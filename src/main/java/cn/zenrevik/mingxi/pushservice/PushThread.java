/*
 * Loops forever on the service's thread and decides when to push. A period counter is kept in
 * preferences under PUSH_DAY and grows by one every five minutes. Once it reaches a day's worth,
 * the thread polls every five seconds until the evening hour, then pushes and resets the counter.
 */
package cn.zenrevik.mingxi.pushservice;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NetworkUtil;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.UmengStats;

class PushThread extends Thread {

    final MessageService service;

    PushThread(MessageService service) {
        this.service = service;
    }

    @Override
    public void run() {
        do {
            try {
                // PUSH_DAY counts 5-minute periods; after 288 of them (one day) a push is tried from 18:00 on
                if (PreferenceUtil.getInt(AppConstants.PUSH_DAY, 0) >=
                        service.periodsPerDay) {
                    if (service.currentHour() >= service.startHour) {
                        if (PreferenceUtil.getBoolean(AppConstants.RUNNING_PUSH, true)) {
                            // Without a network the counter is not reset, so the push is retried
                            // every five seconds until a connection appears.
                            if (NetworkUtil.isConnected()) {
                                service.checkAndPush();
                                PreferenceUtil.putInt(AppConstants.PUSH_DAY, 0);
                            } else {
                                Thread.sleep(service.checkInterval);
                                continue;
                            }
                        } else {
                            // With pushes disabled, the counter restarts and the loop continues at
                            // once, with no sleep.
                            PreferenceUtil.putInt(AppConstants.PUSH_DAY, 0);
                            continue;
                        }
                    }
                    Thread.sleep(service.checkInterval);
                } else {
                    Logger.log("BootReciever", "asf"
                            + PreferenceUtil.getInt(AppConstants.PUSH_DAY, 0));
                    Thread.sleep(service.countPeriod);
                    PreferenceUtil.putInt(AppConstants.PUSH_DAY, PreferenceUtil.getInt(AppConstants.PUSH_DAY, 0) + 1);
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
                UmengStats.reportEventWithLabel("PushNotification", "推送失败");
            }
        } while (true);
    }
}
