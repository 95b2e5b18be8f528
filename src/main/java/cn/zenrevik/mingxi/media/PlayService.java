/*
 * Runs background playback as a foreground service. onCreate takes a partial wake lock, registers
 * the control and headset receivers and a call listener, and builds a PlayController. The
 * controller's progress, state and completion callbacks go to forwarders that relay to whatever
 * listeners clients set through the binder. Broadcasts, such as those from MediaBtnReceiver, drive
 * the player through PlayControlReceiver. onDestroy unregisters the control receiver, releases the
 * lock, stops the player and kills the process.
 */
package cn.zenrevik.mingxi.media;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.NotificationHelper;

public class PlayService extends Service {
    /**
     * Action strings for the service's broadcast filter; each is registered in onCreate and sent
     * as a plain broadcast.
     */
    static final String ACTION_PRE = "kw.mingxi.prev";
    static final String ACTION_NEXT = "kw.mingxi.next";
    static final String ACTION_PLAY = "kw.mingxi.play";
    static final String ACTION_PAUSE = "kw.mingxi.pause";
    private static final String ACTION_STOP = "kw.mingxi.stop";
    static final String ACTION_SEEK = "kw.mingxi.seek";
    static final String ACTION_EXIT = "kw.mingxi.exit";
    /**
     * True from onCreate until onDestroy.
     */
    public static boolean is_service_on = false;

    private AudioManager audioManager;
    private AudioFocusListener audioFocusListener;
    PlayController player;
    PreCacheController preCacheController;
    /**
     * Client listeners set through PlayBinder. Each may be null, and the forwarders and receivers
     * check for that before calling.
     */
    PlayProgressListener eventListener;
    PlaybackListener uiListener;
    PlayStatusListener stateListener;
    private final HeadsetPlugReceiver headsetReceiver = new HeadsetPlugReceiver(this);
    protected final PlayBinder binder = new PlayBinder(this);
    private PowerManager.WakeLock wakeLock = null;

    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releasing only a held lock and then dropping the reference lets a later acquireWakeLock
        // create a new one.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    final void requestAudioFocus() {
        // Focus is only requested on Froyo and later; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Logger.debug("PlayService", "Request audio focus");
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioFocusListener == null) {
                audioFocusListener = new AudioFocusListener(this);
            }
            // Requests lasting focus on the music stream, so the listener gets later gains and
            // losses. A refused request is only logged.
            int res = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.debug("PlayService", "请求焦点失败. " + res);
                Logger.info("PLAY_ERROR_TEST", "竞争资源请求焦点失败." + res);
            } else {
                Logger.debug("PlayService", "请求焦点结果. " + res);
                Logger.info("PLAY_ERROR_TEST", "竞争资源请求焦点结果." + res);
            }
        }
    }

    /**
     * Called by PlayControlReceiver before play, previous and next, so the UI listener sees
     * onStart; it does nothing without a UI listener.
     */
    final void prepareForPlay() {
        if (uiListener != null) {
            uiListener.onStart();
            Logger.info("PLAY_ERROR_TEST", "播放前先切歌");
        }
    }

    final void notifyPlaybackStopped() {
        if (uiListener != null) {
            uiListener.onStop();
        }
    }

    /**
     * These forwarders hold the service and read its listener fields at call time, so listeners
     * set later still receive events.
     */
    private PlayStatusListener stateForwarder = new PlayStateForwarder(this);
    private PlaybackObserver controlForwarder = new ServiceControlForwarder(this);
    private PlayProgressListener eventForwarder = new PlayerEventForwarder(this);

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind gets a new PlayBinder that points at this service.
        return new PlayBinder(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.verbose("PlayService", "onCreate()");
        is_service_on = true;
        acquireWakeLock();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_PRE);
        filter.addAction(ACTION_NEXT);
        filter.addAction(ACTION_PLAY);
        filter.addAction(ACTION_PAUSE);
        filter.addAction(ACTION_STOP);
        filter.addAction(ACTION_SEEK);
        filter.addAction(ACTION_EXIT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        registerReceiver(controlReceiver, filter);

        player = new PlayController();
        player.setProgressListener(eventForwarder);
        player.setStateListener(stateForwarder);
        player.setCompletionListener(controlForwarder);

        preCacheController = new PreCacheController();

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registered for call state only, so calls pause playback and their end resumes it.
        tm.listen(new PhoneCallListener(this), PhoneStateListener.LISTEN_CALL_STATE);

        IntentFilter ifil = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, ifil);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        is_service_on = false;
        unregisterReceiver(controlReceiver);
        releaseWakeLock();
        if (player != null)
            player.stopPlayer();
        stopForeground(true);
        // Killing this process ends everything running in it, not just the service.
        Process.killProcess(Process.myPid());
        Logger.info("PLAY_ERROR_TEST", "PlayService.onDestroy");
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command puts the service in the foreground with a playing notification built
        // from null.
        Notification notify = NotificationHelper.buildPlayingNotification(null);
        startForeground(NotificationHelper.NOTIFICATION_ID, notify);
        return super.onStartCommand(intent, flags, startId);
    }

    private BroadcastReceiver controlReceiver = new PlayControlReceiver(this);
}
