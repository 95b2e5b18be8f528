/*
 * Lazily created singleton around MusicDatabase. getInstance must run before the instance methods,
 * since they use the static database field that it sets.
 */
package cn.zenrevik.mingxi.library;

import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.model.Book;

/**
 * Forwards favorite operations to MusicDatabase and returns its result.
 */
public class FavoriteManager {
    private static MusicDatabase database;
    private static FavoriteManager instance;

    public static FavoriteManager getInstance() {
	// Also rebuilt when database is null, so both static fields are always set together.
	if (instance == null || database == null) {
	    instance = new FavoriteManager();
	    database = MusicDatabase.getInstance();
	}
	return instance;
    }

    public final boolean addFavorite(Book book) {
	return database.addFavorite(book);
    }

    /**
     * Favorites are removed by play id, not by Book.
     */
    public final boolean removeFavorite(int playId) {
	return database.removeFavorite(playId);
    }

}
