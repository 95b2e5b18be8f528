/*
 * Serializable book record whose public fields are filled by callers such as BookBuilder. From
 * those fields it derives a display title, a cache key chosen by type, and a unique key built from
 * tableId, digest and type; BookType holds the codes those keys switch on.
 */
package cn.zenrevik.mingxi.model;

import cn.zenrevik.mingxi.util.StringUtil;

import java.io.Serializable;

public class Book implements Serializable {
	public String title;
	public String subtitle;
	public int tableId;
	public int count;
	public String imageUrl;
	public String summary;
	public int popularity;
	public int newChapter;
	public int type;
	public String digest;

	public Book() {
		digest = "";
		subtitle = "";
	}

	/**
	 * Returns the title alone when subtitle is empty; otherwise "Tale" and "Part 2" give "Tale -
	 * Part 2", and a null title prints as null.
	 */
	public final String getDisplayTitle() {
		return StringUtil.isEmpty(subtitle) ? title : (String.valueOf(title)
				+ " - " + subtitle);
	}

	/**
	 * With tableId 42, CATEGORY (2) gives "42_chapter_V2" and LOCAL gives "42_local"; every other
	 * type, CHAPTER and 0 included, gives "42_song_V2".
	 */
	public final String getCacheKey() {
		if (type == BookType.CATEGORY) {
			return tableId + "_chapter_V2";
		} else if (type == BookType.LOCAL) {
			return tableId + "_local";

		} else {
			return tableId + "_song_V2";
		}
	}

	/**
	 * tableId 42, digest "ab" and type 1 give "42ab_1", because the digest joins the id with no
	 * separator.
	 */
	public final String getUniqueKey() {
		return tableId + digest + "_" + type;
	}

	@Override
	public final String toString() {
		final String _TABLEID_ = "tableid = " + tableId + "; ";
		final String _TITLE_ = "title = " + title + "; ";
		final String _COUNT_ = "count = " + count + "; ";
		final String _POPULARITY_ = "popularity = " + popularity + "; ";
		final String _IMAGEURL_ = "imageurl = " + imageUrl + "; ";
		final String _NEWCHAPTER_ = "newchapter = " + newChapter + " ;";
		return _TABLEID_ + _TITLE_ + _COUNT_ + _POPULARITY_ + _IMAGEURL_
				+ _NEWCHAPTER_;
	}
}

/**
 * Type codes compared against Book.type; the default of 0 matches none of them.
 */
final class BookType {
	static final int CHAPTER = 1;
	static final int CATEGORY = 2;
	static final int LOCAL = 3;
}
