/*
 * Carries out PlayService's control broadcasts and storage removal events on the service's player.
 * Play, previous and next act only when PlayQueue holds chapters. Before acting, they notify the
 * UI listener, restart playback and reset pre-caching. Previous and next stop with a toast at the
 * first or last index. Pause toggles the player, and seek jumps to a non-negative position.
 */
package cn.zenrevik.mingxi.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.ExitHelper;
import cn.zenrevik.mingxi.util.Logger;

class PlayControlReceiver extends BroadcastReceiver {
    final PlayService service;

    PlayControlReceiver(PlayService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Exit stops the service and runs the exit helper, then still falls through to the checks
        // below, none of which matches it.
        if (action.equals(PlayService.ACTION_EXIT)) {
            Logger.verbose("PlayService", "网络播放 收到停止服务");
            service.stopSelf();
            ExitHelper.getInstance(service).exit(true);
        }
        Logger.verbose("PlayService", "收到播放服务广播：" + action);
        if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            // Any of the three storage events tells the UI listener that playback stopped before
            // the player is restarted and pre-cache state is cleared.
            service.notifyPlaybackStopped();
            // 这里的SDcard处理方式：不管前后台，直接停止播放
            service.player.restartPlayback();
            service.preCacheController.reset();
        } else if (action.equals(PlayService.ACTION_PLAY)) {
            Logger.info("PLAY_ERROR_TEST", "接受到播放广播");
            if (!(PlayQueue.mChapterList == null
                    || PlayQueue.mChapterList.size() == 0)) {
                service.prepareForPlay();
                service.player.restartPlayback();
                service.preCacheController.reset();
                // Focus is requested before play, so the focus listener can pause or resume this
                // playback.
                service.requestAudioFocus();
                service.player.play();
            }
        }
        // 上一首
        else if (action.equals(PlayService.ACTION_PRE)) {
            Logger.debug("hello", "网络 播放 服务 收到 (上一首)");
            if (!(PlayQueue.mChapterList == null
                    || PlayQueue.mChapterList.size() == 0)) {
                // Example: with mIndex 0, previous only shows the first-chapter toast; with mIndex
                // 3, the player's previousChapter is called.
                if (PlayQueue.mIndex == 0) {
                    CommonUtil.showToast(AppConstants.TIP_PLAYING_FIRST);
                } else {
                    service.prepareForPlay();
                    service.player.restartPlayback();
                    service.preCacheController.reset();
                    service.player.previousChapter();
                }
            }
        }// 下一首
        else if (action.equals(PlayService.ACTION_NEXT)) {
            Logger.debug("hello", "网络 播放 服务 收到 (下一首)");
            if (!(PlayQueue.mChapterList == null
                    || PlayQueue.mChapterList.size() == 0)) {
                // With 10 chapters, index 9 is the last, so next only shows the end toast.
                if (PlayQueue.mIndex == PlayQueue.mChapterList.size() - 1) {
                    CommonUtil.showToast(AppConstants.TIP_PLAYING_END);
                } else {
                    service.prepareForPlay();
                    service.player.restartPlayback();
                    service.preCacheController.reset();
                    service.player.nextChapter();
                }
            }
        } else if (action.equals(PlayService.ACTION_PAUSE)) {
            service.player.togglePause();
        } else if (action.equals(PlayService.ACTION_SEEK)) {
            // The position defaults to -1 when missing, which fails the check and skips the seek.
            int pos = intent.getIntExtra("pos", -1);
            if (pos >= 0)
                service.player.seekTo(pos);
        }
    }
}
