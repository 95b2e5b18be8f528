package cn.zenrevik.mingxi.h.cache;

/**
 * Identifies each cache directory. CacheDirManager keeps the directory registered for each value
 * in the tree.
 */
public enum CacheType {
	/** app cache base dir */
	APP_BASE,
	/** 在线歌单缓存 */
	ONLINE_PLAY_LIST,
	/** 收藏歌单 */
	COLLECT,
	/** cache目录 */
	CACHE,
	/** xml文件dir */
	XML,
	/** 图片缓存 */
	IMAGE,
	/** 下载目录 */
	DOWNLOAD,
	/** log日志 */
	LOG,
}
