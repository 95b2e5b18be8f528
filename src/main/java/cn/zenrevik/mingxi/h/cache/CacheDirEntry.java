/*
 * Pairs a cache type with the directory created for it.
 */
package cn.zenrevik.mingxi.h.cache;

import java.io.File;

class CacheDirEntry {
	public CacheType type;
	public File dir;

	public CacheDirEntry(CacheType type, File dir) {
		this.type = type;
		this.dir = dir;
	}
}
