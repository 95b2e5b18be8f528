/*
 * Turns headset and media-key presses into PlayService control broadcasts. onReceive pairs the
 * first DOWN with the next UP of the hook or play/pause key and passes the UP time to
 * dispatchClick. dispatchClick picks previous, next or play/pause from the hold time and the gap
 * since the last click. Press state sits in static fields, so it survives between receiver
 * instances.
 */
package cn.zenrevik.mingxi.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.zenrevik.mingxi.R;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.fragment.PlayingFragment;
import cn.zenrevik.mingxi.play.PlayLauncher;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PlayerState;
import cn.zenrevik.mingxi.util.PreferenceUtil;

public class MediaBtnReceiver extends BroadcastReceiver {
    private final String logTag = "MediaButtonReceiver";
    /**
     * Set on the first DOWN and cleared on the UP that dispatches a click.
     */
    private static boolean keyDown = false;
    // 第一次按下的时间
    private static long firstDownTime;
    // 上次点击的时间
    private static long lastClickTime = 0;
    // 连击次数
    private static int clickCount = 0;

    /**
     * 替换Fragment
     */
    private static void replaceFragment(int resId, Fragment fragment) {
        try {
            // Uses the main activity's fragment manager and puts the change on the back stack, so
            // Back returns to the previous page.
            FragmentTransaction transaction = PlayerState.MainActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(resId, fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (IllegalStateException e) {
            // 界面状态已保存时提交失败，忽略
        }
    }

    /**
     * 调度点击事件的个数
     *
     * @param keyTime 点击的时间
     */
    private void dispatchClick(long keyTime, Context context) {
        // Hold time from the recorded DOWN to this UP, both in key event time milliseconds.
        long elpased = keyTime - firstDownTime;
        Logger.info(logTag, "elpased" + elpased);
        // Example: DOWN at 1000 and UP at 2200 gives 1200, so previous is sent and the click
        // streak resets.
        if (elpased >= 1000) {// 长按
            clickCount = 0;
            Logger.info(logTag, "playpre");
            sendAction(PlayService.ACTION_PRE, context);// 上一首
        } else {// 短按
            // Presses of 250 ms or less count toward multi-clicks, while those from 251 to 999 ms
            // always act as a single play/pause.
            if (elpased <= 250) {
                // 判断双击、多击与单击
                if (keyTime - lastClickTime > 500) {
                    // 判定为单击
                    clickCount = 0;
                }
                // 首先假定为双击（也适用于单击的情况）
                clickCount++;
                // 记录当前点击时间
                lastClickTime = keyTime;

                // Example: quick clicks at 5000 and 5400 are under 500 ms apart, so the count
                // reaches 2 and next is sent, after the first click already toggled play/pause.
                // Any further quick clicks also send next.
                if (clickCount >= 2) {// 双击
                    Logger.info(logTag, "playnext");
                    sendAction(PlayService.ACTION_NEXT, context);// 下一首
                } else {
                    Logger.info(logTag, "playorstop");
                    handlePlayOrPause(context);// 播放/暂停
                }

            } else {// 短按
                // 重置连击次数
                clickCount = 0;
                // 将当前时间作为上一次按下的时间，用于下一次的计算
                lastClickTime = keyTime;
                Logger.info(logTag, "playorstop");
                handlePlayOrPause(context);
            }
        }
    }

    /**
     * 处理播放与暂停
     */
    private void handlePlayOrPause(Context context) {
        // With either flag set, only ACTION_PAUSE is sent, which the service maps to
        // player.togglePause(). Otherwise the latest recently played book is started.
        if (PlayerState.isFirstClickPlayBtn || PlayerState.IS_BUBBLE_FIRST) {
            sendAction(PlayService.ACTION_PAUSE, context);// 播放/暂停
        } else {
            // Without a mounted SD card, only a toast is shown.
            if (!CommonUtil.isSdCardMounted()) {
                CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);//sdcard未安装
                return;
            }
            // The threshold is in MB; at or below it nothing plays.
            if (CommonUtil.getAvailableSdSizeMb() <= 10) {//内存不足
                CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
                return;
            }
            
            //第一次点击，播放最近收听
			ChapterBook book = MusicDatabase.getInstance().getLatestRecent();
			//数据库中无最近收听的章节
			if (book == null) {
				CommonUtil.showToast(AppConstants.TIP_PLAYING_NONE);
				return;
			}
			// The main activity is passed to PlayLauncher and used for the fragment swap; without
			// it nothing plays and no toast is shown.
			if (PlayerState.MainActivity != null) {//设置电台标识
				PlaySource src = new PlaySource();
				src.statType = book.tableId;
				src.playSrc = "最近收听";
				// Tags the source with the book's tableId as its stat type, and passes -1 and the
				// queue's current mRid along with the book.
				PlayLauncher.playBook(book, -1, PlayQueue.mRid, PlayerState.MainActivity, src);
				if (!PlayerState.VIEW_PLAYING_SHOWED) {
					replaceFragment(R.id.main_container_body, new PlayingFragment(book, true));//替换章节列表页
				}
			}
        }
        
    }

    /**
     * Registers or unregisters this receiver as the AudioManager media button target by calling
     * the methods through reflection. Any failure, including a missing method, is caught and
     * dropped, so callers get no result.
     */
    public static void setMediaButtonRegistered(Context context, boolean registered) {
        try {
            AudioManager mAudioManager = (AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            ComponentName mNegComponentName = new ComponentName(context, MediaBtnReceiver.class);
            if (registered) {
                AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class)
                        .invoke(mAudioManager, mNegComponentName);// 注册
            } else {
                AudioManager.class.getMethod("unregisterMediaButtonEventReceiver", ComponentName.class)
                        .invoke(mAudioManager, mNegComponentName);// 逆注册
            }
        } catch (Throwable e) {
            e.getMessage();
        }
    }

    /**
     * 调度事件
     *
     * @param action 待调度的事件
     */
    private void sendAction(String action, Context context) {
        // Plain broadcast with no extras; PlayControlReceiver, registered by PlayService, acts on
        // it.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // With sp_headphone_control off (it is on by default), the broadcast is left alone and not
        // aborted.
        if (!PreferenceUtil.getBoolean("sp_headphone_control", true)) {
            return;
        }

        // For an ordered broadcast, this keeps lower-priority receivers from also handling the
        // key. The headset flag below is set even when the intent has no key event.
        abortBroadcast();
        PlayerState.SEND_HEADSET_MSG = true;

        KeyEvent keyEvt = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvt == null)
            return;
        Logger.info(logTag, "Action ---->");
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            int action = keyEvt.getAction();
            long curKeyTime = keyEvt.getEventTime();
            switch (keyEvt.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    if (action == KeyEvent.ACTION_DOWN) {// 按下
                        if (!keyDown) {
                            // 短时间内触发了两次事件，只记录第一次
                            firstDownTime = curKeyTime;
                            keyDown = true;
                        }
                    } else if (action == KeyEvent.ACTION_UP) {// 抬起
                        // An UP without a recorded DOWN is ignored, so each press dispatches only
                        // once.
                        if (keyDown) {
                            long upTime = keyEvt.getEventTime();
                            Logger.info(logTag, "up+" + upTime);
                            keyDown = false;
                            dispatchClick(upTime, context);
                        }
                    }
                    break;
                // The stop key maps to the pause broadcast, sent once per press on the UP.
                // ACTION_STOP is private to PlayService and is not sent from here.
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    if (action == KeyEvent.ACTION_UP)
                        sendAction(PlayService.ACTION_PAUSE, context);
                    break;
                default:
                    break;
            }
        }
    }
}
