/*
 * Playable chapter entry with display data, the rid that PlayLauncher matches against PlayQueue,
 * and status flags; songs are ordered by name.
 */
package cn.zenrevik.mingxi.model;

public class Song implements Comparable {
    public String name;
    public String artist;
    public int duration;
    public int rid;
    public String source;
    public int popularity;
    public boolean hasError;
    public boolean playing;
    /**
     * Starts at -1, unlike the other int fields, which start at 0.
     */
    public int loadStatus = -1;
    public int bookId;

    public Song() {
        hasError = false;
        playing = false;
    }

    @Override
    public final String toString() {
        String NAME_IS = "name = " + name + "; ";
        String ARTIST_IS = "artist = " + artist + "; ";
        String DUR_IS = "duration = " + duration + "; ";
        String RID_IS = "rid = " + rid + "; ";
        String POP_IS = "popularity = " + popularity + "; ";
        String ERROR_IS = "error = " + hasError + "; ";
        String LOADSTATUS_IS = "loadStatus = " + loadStatus + "; ";
        String PLAY_IS = "playing = " + playing + " ;";
        return NAME_IS + ARTIST_IS + DUR_IS + RID_IS + POP_IS + ERROR_IS
                + LOADSTATUS_IS + PLAY_IS;
    }

    public final int compareByName(Song another) {
        // Lexicographic String order, as in DownloadTask; both names must be non-null, and
        // compareTo throws ClassCastException for an argument that is not a Song.
        return this.name.compareTo(another.name);
    }

    @Override
    public int compareTo(Object another) {
        return compareByName((Song) another);
    }
}
