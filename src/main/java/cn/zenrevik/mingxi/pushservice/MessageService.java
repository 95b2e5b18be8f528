/*
 * Runs the background push feature. onCreate starts a PushThread, which calls checkAndPush when a
 * push is due. checkAndPush shows a notification for a subscribed book with new content. Failing
 * that, it asks PushSubscriber for ranked books, and a random pick comes back through
 * MessageHandler into showNotification. The notification id and the NotificationManager are
 * static, so cancelNotification works without an instance. onBind returns null, so the service is
 * only started, never bound.
 */
package cn.zenrevik.mingxi.pushservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.format.Time;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NotificationHelper;
import cn.zenrevik.mingxi.util.PreferenceUtil;
import cn.zenrevik.mingxi.util.UmengStats;
import cn.zenrevik.mingxi.view.InitiateFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageService extends Service {

    /**
     * Each push posts under the current id, cancels id minus one, then increments. For example,
     * the first push posts 1000, cancels 999 and leaves 1001 as the next id.
     */
    private static int notificationId = 1000;

    private Handler messageHandler;
    PushSubscriber subscriber;
    private PushThread pushThread = null;

    private Intent detailIntent = null;
    private PendingIntent contentIntent = null;
    private static NotificationManager notificationManager;

    /**
     * Cancels notificationId - 1, the id most recently posted. It does nothing until
     * showNotification has stored the manager.
     */
    public static void cancelNotification() {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(notificationId - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 288 periods of 300000 ms (five minutes) add up to 86,400,000 ms, one day. checkInterval is
     * the 5-second retry wait used once that day has passed.
     */
    final long checkInterval = 5000;
    final int startHour = 18;
    final long periodsPerDay = 288;
    final long countPeriod = 300000;

    public MessageService() {
        subscriber = new PushSubscriber();
        // Handler's no-argument constructor binds to the looper of the constructing thread, so
        // ranked-book notifications are shown there and not on PushThread.
        messageHandler = new MessageHandler(this);
    }

    final void showNotification(
            boolean detail, Book book, String text) {
        try {
            long[] vibrate = {0, 100, 200,
                    500};
            detailIntent = new Intent(this, InitiateFragmentActivity.class);
            if (detail) {
                detailIntent.putExtra(AppConstants.PUSH_MESSAGE, AppConstants.OPEN_DETAIL);
                Bundle bundle = new Bundle();
                bundle.putSerializable(AppConstants.PUSH_BOOK, book);
                detailIntent.putExtras(bundle);
            }

            // With request code 0 and FLAG_CANCEL_CURRENT, each push cancels the previous
            // PendingIntent, so only the newest notification carries a live tap intent.
            contentIntent = PendingIntent.getActivity(this, 0,
                    detailIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon).setContentTitle("云声阅读").setVibrate(vibrate)
                    .setContentText(text);

            notification.setAutoCancel(true);
            notification.setTicker(text);
            // The large icon is set only when the guarded decode succeeds; otherwise the
            // notification has just the small icon.
            if (NotificationHelper.decodeBitmapSafely(getResources(),
                    R.drawable.ic_launcher) != null) {
                notification.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_launcher));
            }
            notification.setContentIntent(contentIntent);
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificationId, notification.getNotification());
            // Only the most recent push notification is kept visible
            notificationManager.cancel(notificationId - 1);
            notificationId++;
            Tracker.sendDetailed("push", todayDate(), 0,
                    "push");
            UmengStats.reportEventWithLabel("PushNotification", "发送推送成功");
        } catch (Exception e) {
            e.printStackTrace();
            UmengStats.reportEventWithLabel("PushNotification", "推送失败");
        }
    }

    final int currentHour() {
        Time now = new Time();
        now.setToNow();
        return now.hour;
    }

    /**
     * Runs on PushThread, so the blocking HTTP call in loadSubscriptions stays off the main
     * thread.
     */
    final void checkAndPush() {
        if (PreferenceUtil.getBoolean(AppConstants.RUNNING_PUSH, true)) {
            Book book = subscriber.loadSubscriptions();
            if (book != null) {
                showNotification(true, book, "【" +
                        book.title + "】更新啦！");
            } else {
                // No subscription was updated: recommend a random ranked book instead
                subscriber.subscribe(messageHandler);
            }

        }
    }

    private String todayDate() {
        // Gives the date as eight digits, year then month then day, as the label for the push
        // tracking event.
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.log("BootReciever", "create()");
        pushThread = new PushThread(this);
        pushThread.start();
    }

    @Override
    public final void onDestroy() {
        Logger.log("BootReciever", "destroy");
        // Restart the service so pushes keep running
        Intent service = new Intent(this, MessageService.class);
        startService(service);
        super.onDestroy();
    }
}
