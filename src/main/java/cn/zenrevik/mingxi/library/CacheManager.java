/*
 * Singleton facade that forwards download-task lookups and updates to MusicDatabase, keyed by a
 * music rid or play id. The database's success flags pass through unchanged.
 */
package cn.zenrevik.mingxi.library;

import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.model.DownloadTask;

public class CacheManager {

    private static MusicDatabase database;
    private static CacheManager instance;

    public static CacheManager getInstance() {
	// Both statics are recreated if either is null, and every caller shares the database reference
	// fetched here.
	if (instance == null || database == null) {
	    instance = new CacheManager();
	    database = MusicDatabase.getInstance();
	}
	return instance;
    }

    public final DownloadTask getDownloadTask(int rid) {
	return database.getPlayLoadByRid(rid);
    }

    public final boolean updateLoadLength(int music_rid, long length) {
	return database.updatePlayLoadLength(music_rid, length);

    }

    public final boolean updateFileLength(int music_rid, long fileSize) {
	return database.updatePlayFileLength(music_rid,fileSize);
    }

    public final boolean updateFormat(int playId, String format) {
	return database.updatePlayFormat(playId, format);
    }

    public final boolean addTask(DownloadTask playLoadInfo) {
	return database.addPlayLoadDetail(playLoadInfo);
    }

    public final boolean updateSig(int playId, String sig) {
	return database.updatePlaySig(playId, sig);
    }
}
