/*
 * Instance wrapper over the static PlayQueue.mPlaying, read fresh on each call and not cached.
 */
package cn.zenrevik.mingxi.media;

/**
 * Tells the UI whether a chapter is playing, from PlayQueue's playing flag.
 */
public class PlayStateHelper {

    public final boolean isPlaying() {
        return PlayQueue.mPlaying;
    }
}
