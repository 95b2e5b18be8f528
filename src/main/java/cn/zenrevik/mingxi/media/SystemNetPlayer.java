/*
 * Wraps android.media.MediaPlayer as a BasePlayer, translating its callbacks into the listener
 * fields and state codes inherited from BasePlayer. play prepares synchronously and runs the
 * prepared and start sequence inline. onPrepared repeats the same sequence only when
 * pendingPrepare is set, which play clears. Errors from MediaPlayer are filtered in onError before
 * they reach errorListener.
 */
package cn.zenrevik.mingxi.media;

import android.media.MediaPlayer;

import cn.zenrevik.mingxi.util.Logger;

public class SystemNetPlayer extends BasePlayer
        implements
        android.media.MediaPlayer.OnBufferingUpdateListener,
        android.media.MediaPlayer.OnCompletionListener,
        android.media.MediaPlayer.OnErrorListener,
        android.media.MediaPlayer.OnPreparedListener {

    /**
     * Set by play when setting the source, preparing or starting throws; a later successful play
     * does not clear it.
     */
    private Exception lastError;
    private MediaPlayer player;
    /**
     * Gate for onPrepared; play sets it false, so onPrepared does nothing after play.
     */
    private boolean pendingPrepare;
    private String sourcePath;

    private LoadingListener hook = null;

    public SystemNetPlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Returns true only when setDataSource, prepare and every listener callback complete without
     * throwing; any exception is stored in lastError and yields false.
     */
    public synchronized boolean play(String sourcePath) {
        Logger.debug("SystemNetPlayer", "play " + sourcePath);
        this.sourcePath = sourcePath;
        // MediaPlayer accepts setDataSource only in its idle state, so the player is reset before
        // each new source.
        reset();
        boolean hasDataSource = true;
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        pendingPrepare = false;
        try {
            player.setDataSource(sourcePath);
            player.prepare();
            // Listener order is fixed: onPrepared, then either start or the no-autoplay state,
            // then onStarted.
            setState(2);

            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }

            if (autoPlay) {
                player.start();
                Logger.trace("PLAY_ERROR_TEST", "开始播放");
                setState(4);

                if (stateListener != null) {
                    // The state listener receives the fixed pair 0 and 1, not the codes passed to
                    // setState.
                    stateListener.onStateChanged(this, 0, 1);
                }

            } else {
                setState(3);

            }

            if (startedListener != null) {
                startedListener.onStarted(this);
            }
        } catch (Exception e) {
            lastError = e;

            hasDataSource = false;
        }
        return hasDataSource;

    }

    @Override
    public void reset() {
        player.reset();
        setState(0);
        setStopped(true);
    }

    /**
     * Replays the remembered source, then seeks to defPos milliseconds; if play failed, seekTo's
     * IllegalStateException is logged rather than thrown.
     */
    public void reloadAndSeek(int defPos) {
        try {
            play(sourcePath);
            if (player != null) {
                try {
                    Logger.debug("starttime", "3whereto" + defPos);
                    player.seekTo(defPos);
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentPosition() {

        return player.getCurrentPosition();
    }

    public void seek(int time) {
        try {
            if (player != null) {
                try {
                    player.seekTo(time);
                } catch (IllegalStateException e) {
                    Logger.logException(e);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        // Returns 0 when player is null or getDuration throws.
        int duration = 0;
        try {
            if (player != null) {
                duration = player.getDuration();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public final boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (player != null) {
                isPlaying = player.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    public Exception getLastError() {
        return lastError;
    }

    public synchronized void pause() {
        Logger.debug("SystemNetPlayer", "pause");
        Logger.trace("PLAY_ERROR_TEST", "pause");
        // Pausing is attempted only while playing, and sets the same state code that play uses
        // when autoplay is off.
        if (isPlaying()) {
            try {
                player.pause();
                setState(3);

            } catch (IllegalStateException e) {
                Logger.logException(e);
            }

        }
    }

    public synchronized void resume() {
        Logger.debug("SystemNetPlayer", "resume");
        // isPaused comes from BasePlayer; start on a paused MediaPlayer continues from the current
        // position.
        if (isPaused()) {

            try {
                player.start();
                setState(4);

            } catch (IllegalStateException e) {
                Logger.logException(e);
            }

        }
    }

    /**
     * After release, player is null; the methods that check for null then return their defaults.
     */
    public void release() {
        player.release();
        player = null;
        setState(0);
    }

    @Override
    public final void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.debug("SystemNetPlayer", "func:onBufferingUpdate " + " percent: "
                + percent + "  isPlaying:" + isPlaying());
        if (bufferingListener != null) {
            bufferingListener.onBuffering(this, percent);
        }

    }

    @Override
    public final void onCompletion(MediaPlayer mediaplayer) {
        if (hook != null) {
            hook.onLoadingChanged(true);
        }
        // The completion state is set before completionListener runs, so the listener sees the
        // final state.
        setState(5);
        if (completionListener != null) {
            completionListener.onFinished(this);
        }

    }

    @Override
    public final boolean onError(MediaPlayer mediaplayer, int what, int extra) {
        Logger.debug("SystemNetPlayer", "onError, what:" + what + " extra:" + extra);

        // 忽略部分错误码, 其余交给错误回调处理
        if (what != -38 && what != MediaPlayer.MEDIA_ERROR_SERVER_DIED && what != Integer.MIN_VALUE) {
            if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && (extra == MediaPlayer.MEDIA_ERROR_IO || extra == Integer.MIN_VALUE)) {
                if (errorListener != null) {
                    errorListener.onPlaybackError(this, what, extra);
                }
            } else if (what != -1 || extra != 0) {
                Logger.debug("SystemNetPlayer", "tell another");
                if (errorListener != null) {
                    errorListener.onPlaybackError(this, what, extra);
                }
            }
        }

        // Returning true marks the error handled, so MediaPlayer does not also invoke
        // onCompletion.
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaplayer) {
        Logger.debug("SystemNetPlayer", "onPrepared");

        if (pendingPrepare) {
            setState(2);

            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }

            try {
                if (autoPlay) {
                    player.start();
                    setState(4);
                    if (stateListener != null) {
                        stateListener.onStateChanged(this, 0, 1);
                    }

                } else {
                    setState(3);
                }

                if (startedListener != null) {
                    startedListener.onStarted(this);
                }

            } catch (Exception exception) {
                Logger.info("SystemNetPlayer", "play failed!");
                Logger.logException(exception);

                if (errorListener != null) {
                    // A failure in this sequence is reported as MEDIA_ERROR_UNKNOWN with extra 0,
                    // whatever was thrown.
                    errorListener.onPlaybackError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }

            }
        }

    }

}
