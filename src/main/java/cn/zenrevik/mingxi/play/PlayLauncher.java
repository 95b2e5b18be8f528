/*
 * Starts playback of a book. It loads the book's chapter list through ContentRepository, writes
 * the book and the chosen chapter into the static PlayQueue fields, broadcasts the kw.mingxi.play
 * action and records the play source. playBook and playBookFromContext run the same steps and
 * differ only in whether an Activity or a Context sends the broadcast. playChapter picks the
 * chapter by position instead of by rid. All three return silently when the list is null or too
 * short for the requested index.
 */
package cn.zenrevik.mingxi.play;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenrevik.mingxi.h.net.ContentRepository;
import cn.zenrevik.mingxi.media.PlayQueue;
import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.PlaySource;
import cn.zenrevik.mingxi.model.Song;
import cn.zenrevik.mingxi.tracking.Tracker;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.UmengStats;

import java.util.List;

public class PlayLauncher {

    /**
     * Loads the book's chapters and makes them the current PlayQueue. A startSongIndex of -1
     * forces a restart; otherwise the session is replaced only when the rid differs from the
     * current one or is on the error list.
     */
    public static void playBook(Book book, int startSongIndex, int startSongRid,
                                Activity activity, PlaySource playSource) {
        // loadAlbum's result is used directly, so the list is in hand before any PlayQueue field
        // changes.
        ContentRepository fetcher = new ContentRepository();
        List chapters = fetcher.loadAlbum(book);
        // startSongIndex is used only for this bound and the -1 check, while the chapter actually
        // played is found by rid; with 5 chapters an index of 5 returns here, and -1 always
        // passes.
        if (chapters == null || chapters.size() <= startSongIndex) {
            return;
        }

        if (startSongIndex == -1 || PlayQueue.mRid != startSongRid
                || isErrorRid(startSongRid)) {
            // An empty list gets this far only when startSongIndex is -1, since any index of 0 or
            // more has already returned, and that case ends in the not-found toast.
            if (chapters.size() > 0) {
                PlayQueue.mRid = startSongRid;
                PlayQueue.mChapterList = chapters;
                // A rid that is not in the list yields -1, which falls back to the first chapter,
                // and the artist is then read from that chapter.
                PlayQueue.mIndex = findChapterIndex(chapters,
                        startSongRid);
                if (PlayQueue.mIndex < 0)
                    PlayQueue.mIndex = 0;
                // Every book field is copied into PlayQueue before the broadcast, so the new state
                // is complete when it is sent.
                PlayQueue.mBookId = book.tableId;
                PlayQueue.mCurBook = book;
                PlayQueue.mArtist = ((Song) chapters
                        .get(PlayQueue.mIndex)).artist;
                PlayQueue.mTotalCount = book.count;
                PlayQueue.mBookTitle = book.title;
                PlayQueue.mType = book.type;
                PlayQueue.mDigest = book.digest;
                PlayQueue.mBookSummary = book.summary;
                PlayQueue.mBookImgUrl = book.imageUrl;

                Intent intent = new Intent("kw.mingxi.play");
                activity.sendBroadcast(intent);
                // playSource must be non-null, because recordPlaySource reads its fields directly.
                recordPlaySource(playSource);
            } else {
                CommonUtil.showToast("此文件不存在");
            }

        }
    }

    public static void playBookFromContext(Book book, int startSongIndex,
                                           int startSongRid, Context context, PlaySource playSource) {
        // Same steps as playBook with a Context as the sender, so any change to one of the two
        // needs the same change in the other to keep them in step.
        ContentRepository fetcher = new ContentRepository();
        List chapters = fetcher.loadAlbum(book);
        if (chapters == null || chapters.size() <= startSongIndex) {
            return;
        }

        if (startSongIndex == -1 || PlayQueue.mRid != startSongRid
                || isErrorRid(startSongRid)) {
            if (chapters.size() > 0) {
                PlayQueue.mRid = startSongRid;
                PlayQueue.mChapterList = chapters;
                PlayQueue.mIndex = findChapterIndex(chapters,
                        startSongRid);
                if (PlayQueue.mIndex < 0)
                    PlayQueue.mIndex = 0;
                PlayQueue.mBookId = book.tableId;
                PlayQueue.mCurBook = book;
                PlayQueue.mArtist = ((Song) chapters
                        .get(PlayQueue.mIndex)).artist;
                PlayQueue.mTotalCount = book.count;
                PlayQueue.mBookTitle = book.title;
                PlayQueue.mType = book.type;
                PlayQueue.mDigest = book.digest;
                PlayQueue.mBookSummary = book.summary;
                PlayQueue.mBookImgUrl = book.imageUrl;

                Intent intent = new Intent("kw.mingxi.play");
                context.sendBroadcast(intent);
                recordPlaySource(playSource);
            } else {
                CommonUtil.showToast("此文件不存在");
            }
        }
    }

    public static void playChapter(Book book, int index, Activity activity,
                                   PlaySource playSource) {
        ContentRepository fetcher = new ContentRepository();
        List chapters = fetcher.loadAlbum(book);
        // Unlike playBook, -1 is rejected here: index must lie in 0..size-1, so with 5 chapters
        // only 0 to 4 go on.
        if (chapters == null || chapters.size() <= index || index <= -1) {
            return;
        }
        Song song = (Song) chapters.get(index);
        // Returns early only while mPlaying is true and the same rid is current; when mPlaying is
        // false, the same chapter is set up again.
        if (PlayQueue.mPlaying && PlayQueue.mRid == song.rid) {
            return;
        }
        PlayQueue.mRid = song.rid;
        PlayQueue.mChapterList = chapters;
        // The index is taken straight from the caller, with no rid lookup and no fallback.
        PlayQueue.mIndex = index;
        PlayQueue.mBookId = book.tableId;
        PlayQueue.mCurBook = book;
        PlayQueue.mTotalCount = book.count;
        PlayQueue.mBookTitle = book.title;
        PlayQueue.mArtist = ((Song) chapters
                .get(PlayQueue.mIndex)).artist;
        PlayQueue.mBookSummary = book.summary;
        PlayQueue.mType = book.type;
        PlayQueue.mDigest = book.digest;
        PlayQueue.mBookImgUrl = book.imageUrl;
        Intent intent = new Intent("kw.mingxi.play");
        activity.sendBroadcast(intent);
        recordPlaySource(playSource);
    }

    /**
     * Linear scan that returns the first chapter whose rid matches, so duplicates resolve to the
     * lowest index, or -1 when none matches.
     */
    private static int findChapterIndex(List chapters, int startSongRid) {
        for (int i = 0; i < chapters.size(); i++) {
            Song song = (Song) chapters.get(i);
            if (song.rid == startSongRid) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reports the source to Tracker together with its stat type, and to UmengStats as two labeled
     * events, PlaySrc and CategorySrc.
     */
    private static void recordPlaySource(PlaySource playSource) {
        Tracker.sendDetailed("play", playSource.categorySrc,
                playSource.statType, playSource.playSrc);
        UmengStats.reportEventWithLabel("PlaySrc", playSource.playSrc);
        UmengStats.reportEventWithLabel("CategorySrc", playSource.categorySrc);
    }

    /**
     * A null error list counts as no errors; rid is boxed to an Integer, so indexOf matches it by
     * equals against the list's elements.
     */
    public static boolean isErrorRid(int rid) {
        return PlayQueue.mErrorList != null
                && PlayQueue.mErrorList.indexOf(rid) != -1;
    }
}
