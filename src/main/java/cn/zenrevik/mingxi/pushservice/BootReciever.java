/*
 * Listens for the device boot and shutdown broadcasts. On boot it logs, shows a toast and starts
 * MessageService unless RUNNING_PUSH is false. On shutdown it copies the sp_push_service_control
 * preference into RUNNING_PUSH, so the next boot follows that setting.
 */
package cn.zenrevik.mingxi.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PreferenceUtil;

public class BootReciever extends BroadcastReceiver {

    private final String tag = "BootReciever";

    private final String bootAction = "android.intent.action.BOOT_COMPLETED";
    private final String shutdownAction = "android.intent.action.ACTION_SHUTDOWN";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (bootAction.equals(intent.getAction())) {

            Logger.log(tag, "state open");
            CommonUtil.showToast("open state");
            if (PreferenceUtil.getBoolean(AppConstants.RUNNING_PUSH, true)) {
                Intent service = new Intent(context, MessageService.class);
                context.startService(service);
            }
        } else if (shutdownAction.equals(intent.getAction())) {

            Logger.log(tag, "state close");
            // Both reads default to true, so the service starts on boot when neither key has ever
            // been written.
            PreferenceUtil.putBoolean(AppConstants.RUNNING_PUSH,
                    PreferenceUtil.getBoolean("sp_push_service_control", true));
        }
    }

}
