/*
 * Probes which audio format the device can play and stores the result in preferences for later
 * downloads. checkSupportedFormats first requires mounted external storage, then tries the bundled
 * test assets in the order aac, mp3, wma. Each try copies the asset into the cache directory and
 * plays it with a throwaway SystemNetPlayer held in the static testPlayer. The first format that
 * plays decides the stored support code, format and bitrate. The static assets field must be set
 * by checkSupportedFormats before testAssetFormat can succeed.
 */
package cn.zenrevik.mingxi.media;

import android.content.res.AssetManager;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.util.AppConstants;
import cn.zenrevik.mingxi.util.AppInfo;
import cn.zenrevik.mingxi.util.CommonUtil;
import cn.zenrevik.mingxi.util.Logger;
import cn.zenrevik.mingxi.util.PreferenceUtil;

public class CapabilityChecker {
    /**
     * Held statically so releaseTestPlayer can stop and free the player after each probe.
     */
    private static SystemNetPlayer testPlayer;

    private static AssetManager assets = null;

    private static void releaseTestPlayer() {
        if (testPlayer != null) {
            testPlayer.stop();
            testPlayer.release();
            testPlayer = null;
        }
    }

    /**
     * Returns false only when external storage is not mounted; in that case aac at 48k is stored
     * as a default and the user is warned. When no format plays it still returns true, but it
     * stores SUPPORT_NONE.
     */
    public static boolean checkSupportedFormats(FragmentActivity activity) {
        boolean isOk = true;

        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Logger.debug("CapabilitiesTest", "SD卡未挂载");
            PreferenceUtil.putString("sp_support_format", "aac");
            PreferenceUtil.putString("sp_support_bitrate", "48k");
            CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_INIT);
            isOk = false;
            return isOk;
        }

        assets = activity.getAssets();

        if (testAssetFormat("test.aac")) {
            PreferenceUtil.putInt("sp_support_media_new",
                    AppConstants.SUPPORT_AAC);
            PreferenceUtil.putString("sp_support_format", "aac");
            PreferenceUtil.putString("sp_support_bitrate", "48k");
            Logger.debug("CapabilitiesTest", "系统支持音频格式 aac");
        } else if (testAssetFormat("test.mp3")) {
            PreferenceUtil.putInt("sp_support_media_new",
                    AppConstants.SUPPORT_MP3);
            PreferenceUtil.putString("sp_support_format", "mp3");
            PreferenceUtil.putString("sp_support_bitrate", "32k");
            Logger.debug("CapabilitiesTest", "系统支持音频格式 mp3");
        } else if (testAssetFormat("test.wma")) {
            PreferenceUtil.putInt("sp_support_media_new",
                    AppConstants.SUPPORT_WMA);
            PreferenceUtil.putString("sp_support_format", "wma");
            PreferenceUtil.putString("sp_support_bitrate", "32k");
            Logger.debug("CapabilitiesTest", "系统支持音频格式 wma");
        } else {
            Logger.debug("CapabilitiesTest", "系统不支持任何音频格式");
            // PreCacheController.preCacheNext checks this code and skips pre-caching.
            PreferenceUtil.putInt("sp_support_media_new",
                    AppConstants.SUPPORT_NONE);
            PreferenceUtil.putString("sp_support_format", "mp3");
            PreferenceUtil.putString("sp_support_bitrate", "32k");
        }

        return isOk;
    }

    /**
     * Returns false for a null or empty name, or while assets is still unset, without touching the
     * file system. Any failure while copying or playing is logged and also yields false.
     */
    public static boolean testAssetFormat(String fileName) {
        boolean isSupported = false;

        if (CapabilityChecker.assets == null || fileName == null
                || fileName.equals("")) {
            return isSupported;
        }

        try {
            InputStream in = assets.open(fileName);
            File tmpDir = new File(AppInfo.getInstance().getDirPath(CacheType.CACHE));
            File tmpFile = new File(tmpDir, fileName);
            // Mode rwd writes file content synchronously to storage.
            RandomAccessFile raf = new RandomAccessFile(new File(
                    tmpFile.getAbsolutePath()), "rwd");
            // The copy loop fills the buffer before each write: with a 4096-byte buffer and a
            // 10000-byte asset it writes 4096, then 4096, then the remaining 1808 after the loop.
            byte[] buffer = new byte[AppConstants.BUFFER_DOWNLOADER_LEN];
            int readed = 0;
            int offset = 0;
            while ((readed = in
                    .read(buffer, offset, buffer.length - offset)) != -1) {
                offset += readed;
                if (offset == buffer.length) {
                    raf.write(buffer, 0, offset);
                    offset = 0;
                }
            }
            if (offset != 0)
                raf.write(buffer, 0, offset);
            in.close();
            raf.close();

            testPlayer = new SystemNetPlayer();
            // play prepares synchronously, so false means the copied file could not be opened or
            // prepared; one retry is made before giving up.
            isSupported = testPlayer.play(tmpFile.getAbsolutePath());
            if (!isSupported) {
                Logger.debug("CapabilitiesTest", "播放重试 " + fileName + " 2次");
                isSupported = testPlayer.play(tmpFile.getAbsolutePath());
            }

            releaseTestPlayer();

        } catch (Exception e) {
            Logger.logException(e);
            isSupported = false;
        }

        return isSupported;
    }

}
