/*
 * Abstract player base. Subclasses do the actual playback through reset, the position and duration
 * getters and reloadAndSeek, and record their state with setState and setStopped, which the final
 * isPrepared, isPaused and isCompleted then read.
 */
package cn.zenrevik.mingxi.media;

/**
 * Base of the players: the listeners and the state a player reports. States are 0 idle, 2
 * prepared, 3 paused (or prepared but not started), 4 playing and 5 completed.
 */
public abstract class BasePlayer {
    protected PreparedListener preparedListener;
    protected StateListener stateListener;
    protected BufferingListener bufferingListener;
    protected CompletionListener completionListener;
    protected ErrorListener errorListener;
    protected StartedListener startedListener;
    /** Start as soon as prepared. */
    protected boolean autoPlay = true;
    /**
     * isPrepared is true for any state of 2 or above, so paused, playing and completed all count
     * as prepared.
     */
    private int state = 0;
    private boolean stopped = true;
    /**
     * Set by seekLocal and never cleared within this class.
     */
    private boolean localPlayback = false;

    public abstract void reset();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract boolean isPlaying();

    public abstract void reloadAndSeek(int defPos);

    protected final void setState(int state) {
        this.state = state;
    }

    protected final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public final boolean isPrepared() {
        return state >= 2;
    }

    public final boolean isPaused() {
        return state == 3;
    }

    public final boolean isCompleted() {
        return state == 5;
    }

    /**
     * Stopping defaults to a full reset; subclasses may override it.
     */
    public void stop() {
        reset();
    }

    /**
     * Plays on from the whole file once it is all on disk: reopens it and seeks to pos ms.
     */
    public final void seekLocal(int pos) {
        localPlayback = true;
        // The flag is set before the reload, so isLocalPlayback already returns true while
        // reloadAndSeek runs.
        reloadAndSeek(pos);
    }

    public final boolean isLocalPlayback() {
        return localPlayback;
    }

    public final void setCompletionListener(CompletionListener listener) {
        this.completionListener = listener;
    }

    public final void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }
}
