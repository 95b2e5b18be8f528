/*
 * Holds the playback queue as process-wide static state: the current book's metadata, its chapter
 * list of Song items and the current index. PreCacheController reads these to pick and register
 * the next item.
 */
package cn.zenrevik.mingxi.media;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import cn.zenrevik.mingxi.model.Book;
import cn.zenrevik.mingxi.model.ChapterBook;
import cn.zenrevik.mingxi.model.DownloadTask;
import cn.zenrevik.mingxi.model.Song;

public class PlayQueue {
	public static List mChapterList;
	public static List mErrorList = new ArrayList();
	public static FragmentActivity mActivity;
	public static Context mBubbleContext;

	public static int mType;
	public static int mBookId;

	/**
	 * 分集id
	 */
	public static int mRid;

	/**
	 * -1 means no current item; getCurrentChapterArtist treats it as out of range.
	 */
	public static int mIndex = -1;

	/**
	 * 总集数
	 */
	public static int mTotalCount;

	/**
	 * 书名
	 */
	public static String mBookTitle;

	/**
	 * 主播
	 */
	public static String mArtist;

	public static String mBookSummary = "";
	/**
	 * 经典名句
	 */
	public static String mDigest = "";

	public static String mBookImgUrl;

	/**
	 * 当前播放的book
	 */
	public static Book mCurBook;

	public static boolean mPlaying = false;

	/**
	 * Returns the item's artist, or a single space when the list is null, the index is -1 or past
	 * the end, or artist is null.
	 */
	public static String getCurrentChapterArtist() {
		String title = " ";
		if (mChapterList != null) {
			if (mIndex >= 0 && mIndex < mChapterList.size()) {
				if (((Song) mChapterList.get(mIndex)).artist != null) {
					title = ((Song) mChapterList.get(mIndex)).artist;
				}
			}
		}
		return title;
	}

	/**
	 * A null book is ignored and leaves the previous state in place.
	 */
	public static void setCurrentBook(ChapterBook book) {
		if (book != null) {
			mRid = book.chapterIndex;
			mBookId = book.tableId;
			mIndex = book.chapterTotal;
			mCurBook = book;
			mType = book.type;
			mDigest = book.digest;
			mTotalCount = book.count;
			mBookTitle = book.title;
			mArtist = book.subtitle;
			mBookSummary = book.summary;
			mBookImgUrl = book.imageUrl;
		}
	}

	/**
	 * Needs setCurrentBook to have run first, since it reads mCurBook's display title and the
	 * stored book id and type. The remaining download fields start as zero or empty.
	 */
	public static DownloadTask buildCacheBean(Song song) {
		return new DownloadTask(mBookId, song.rid,
				mCurBook.getDisplayTitle(), song.name, 0, 0, 0, "", 0, "",
				song.artist, song.duration, mType);
	}

}
