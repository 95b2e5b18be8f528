/*
 * Mutable record of one download: ids, target directory and name, status, byte counts, signature,
 * progress and track metadata. Instances are ordered by name through compareTo.
 */
package cn.zenrevik.mingxi.model;

public class DownloadTask implements Comparable {
    public int rid;
    public int tableId;
    public String directory;
    public String name;
    public int status;
    public long fileLength;
    public long downLength;
    public String sig;
    public int progress;
    public String format;
    public String artist;
    /**
     * Starts empty rather than null, unlike the other String fields.
     */
    public String tag = "";
    public int duration;
    public int bookType;

    public DownloadTask() {
    }

    /**
     * fileLength and downLength come in as int and are widened to long, so this constructor cannot
     * carry lengths beyond the int range.
     */
    public DownloadTask(int tableId, int rid, String directory, String name,
                        int status, int fileLength, int downLength, String sig, int progress,
                        String format, String artist, int duration, int bookType) {
        // The parameter list puts tableId before rid, the reverse of the field order; swapping
        // those two arguments still compiles, because both are int.
        this.tableId = tableId;
        this.rid = rid;
        this.directory = directory;
        this.name = name;
        this.status = status;
        this.fileLength = fileLength;
        this.downLength = downLength;
        this.sig = sig;
        this.progress = progress;
        this.format = format;
        this.artist = artist;
        this.duration = duration;
        this.bookType = bookType;
    }

    public final int compareByName(DownloadTask another) {
        // Uses plain String order, so "Ch10" sorts before "Ch2"; both objects must have a non-null
        // name.
        return this.name.compareTo(another.name);
    }

    @Override
    public int compareTo(Object another) {
        // The raw Comparable cast throws ClassCastException when the argument is anything other
        // than a DownloadTask.
        return compareByName((DownloadTask) another);
    }

    /**
     * Omits artist, tag, duration and bookType.
     */
    @Override
    public final String toString() {
        final String _RID = "rid = " + rid + "; ";
        final String _BOOKID = "tableId = " + tableId + "; ";
        final String _DIRECTORY = "directory = " + directory + "; ";
        final String _NAME = "name = " + name + "; ";
        final String _STATUS = "status = " + status + "; ";
        final String _FILELENGTH = "filelength = " + fileLength + "; ";
        final String _DOWNLENGTH = "downlength = " + downLength + "; ";
        final String _SIG = "sig = " + sig + "; ";
        final String _FORMAT = "format = " + format + "; ";
        final String _PROGRESS = "progress = " + progress + ";";
        return _RID + _BOOKID + _DIRECTORY + _NAME + _STATUS + _FILELENGTH
                + _DOWNLENGTH + _SIG + _FORMAT + _PROGRESS;
    }
}
