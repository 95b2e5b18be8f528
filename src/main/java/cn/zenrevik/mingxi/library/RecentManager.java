/*
 * Singleton facade that forwards recently-played book writes and lookups to MusicDatabase and
 * returns its results unchanged.
 */
package cn.zenrevik.mingxi.library;

import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.model.ChapterBook;

public class RecentManager {
    private static MusicDatabase database;
    private static RecentManager instance;

    public static RecentManager getInstance() {
	// Both statics are recreated if either is null, so all callers share the database reference
	// fetched here.
	if (instance == null || database == null) {
	    instance = new RecentManager();
	    database = MusicDatabase.getInstance();
	}
	return instance;
    }

    public final boolean addRecent(ChapterBook book) {
	return database.addRecent(book);
    	
    }

    public final boolean saveRecent(ChapterBook book, int curPos, String digest) {
	return database.saveRecent(book, curPos, digest);
    }

    public final ChapterBook getRecent(int rid) {
	return database.getRecentByRid(rid);
    }

	public final boolean saveRecentItem(ChapterBook chapter) {
		return database.saveRecentItem(chapter);
	}
}
