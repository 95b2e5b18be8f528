/*
 * Calls clearPlayLoad on the shared MusicDatabase, then deletes the plain files directly inside
 * the cache directory. It returns a Chinese message with the file count and the megabytes removed.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;

import cn.zenrevik.mingxi.database.MusicDatabase;
import cn.zenrevik.mingxi.h.cache.CacheType;

import java.io.File;

public class CacheCleaner {

    public static String clearCache(Context context) {
        MusicDatabase db = MusicDatabase.getInstance();
        db.clearPlayLoad();

        File dir = new File(AppInfo.getConfig().getDirPath(CacheType.CACHE));
        File[] files = dir.listFiles();

        long total = 0;
        int totalCount = 0;
        if (files != null && files.length > 0) {
            for (File subFile : files) {
                if (subFile.isDirectory()) {
                    continue;
                }
                // The size is read before delete, and the count ignores delete's result.
                total += subFile.length();
                totalCount++;
                subFile.delete();
            }
        }
        return "已清除" + totalCount + "个文件,为您清理" + CommonUtil.formatMegabytes(total) + "空间";
    }
}
