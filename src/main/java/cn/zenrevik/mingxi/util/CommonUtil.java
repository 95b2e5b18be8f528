/*
 * Static helpers for formatting sizes, durations and dates as display strings, building a search
 * URL and statistics parameters from AppInfo values, and resolving cache and download file paths
 * from the configured directories. Size strings go through formatMegabytes. Path helpers take
 * their base folder from AppInfo.getConfig().getDirPath, with the cache type chosen per case. The
 * rest show toasts and the soft keyboard.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.zenrevik.mingxi.App;
import cn.zenrevik.mingxi.h.cache.CacheType;
import cn.zenrevik.mingxi.model.DownloadTask;

import java.io.File;

public class CommonUtil {

    /**
     * 1.048576E08 is 100 * 1024 * 1024, so percentDone scales fileBytes as a percentage: 50
     * and 2097152 give "1.00M / 2.00M".
     */
    public static String formatSizeWithTotal(long fileBytes, int percentDone) {
        return String.valueOf(String.format("%.2f",
                Double.valueOf(percentDone * fileBytes / 1.048576E08)))
                + "M" + " / " + formatMegabytes(fileBytes);
    }

    public static String formatMegabytes(long bytes) {
        // Divides by 1048576 and keeps two decimals, e.g. 1572864 bytes gives "1.50M";
        // String.format uses the default locale.
        return String.valueOf(String.format("%.2f", (double) bytes / (double) (1024 * 1024))) + "M";
    }

    public static String formatEstimatedSize(int durationSeconds) {
        // Any negative duration gives an empty string.
        if (durationSeconds < 0)
            return "";
        return formatMegabytes(toBytes(durationSeconds));
    }

    // linear estimate of the size in bytes
    private static long toBytes(int durationSeconds) {
        // Linear in seconds, e.g. 100 seconds gives 306600 − 2197 = 304403 bytes, shown as
        // "0.29M".
        float bytes = 3066.0F * durationSeconds - 2197.0F;
        return (long) bytes;
    }

    /**
     * Zero-pads both fields, e.g. 125 gives "02:05". Minutes are not capped at 60, so 3725 gives
     * "62:05".
     */
    public static String formatTime(int totalSeconds) {
        StringBuffer sb = new StringBuffer();
        int minutes = totalSeconds / 60;
        sb.append(minutes < 10 ? "0" : "").append(minutes);
        sb.append(":");
        int seconds = totalSeconds % 60;
        sb.append(seconds < 10 ? "0" : "").append(seconds);
        return sb.toString();
    }

    /**
     * Same mm:ss layout as formatTime, but takes a long and casts each part to int.
     */
    public static String formatDuration(long duration) {
        String minutes = (int) (duration / 60) < 10 ? "0" + (int) (duration / 60) : "" + (int) (duration / 60);
        String secs = (int) (duration % 60) < 10 ? "0" + (int) (duration % 60) : "" + (int) (duration % 60);
        return minutes + ":" + secs;
    }

    public static String formatDate(long timeMillis) {
        String date = DateFormat.format("yyyy-MM-dd kk:mm:ss", timeMillis).toString();
        return date;
    }

    public static String formatMillis(long millis) {
        // The fraction of a second is dropped, e.g. 65999 gives "01:05".
        return formatTime((int) millis / 1000);
    }
    
    public static String buildSearchUrl(String query) {
        // The query bytes use the default charset. They are encrypted with AppInfo's secret key,
        // then Base64-encoded without an XOR key before being appended to the URL.
        byte[] bytes = query.getBytes();
        byte[] ciphertext = CryptoUtil.encrypt(bytes, bytes.length, AppInfo.SECRET_KEY, AppInfo.SECRET_KEY_LENGTH);
        return "http://mobi.acme.example/mobi.s?f=acme&q=" + new String(Base64Codec.encode(ciphertext, ciphertext.length));
    }
    
    /**
     * Returns the StringBuffer itself as the query-string text.
     */
    public static CharSequence buildStatParams() {
        StringBuffer sb = new StringBuffer();
        sb.append("user=").append(AppInfo.DEVICE_ID);
        sb.append("&prod=").append(AppInfo.VERSION_NAME);
        sb.append("&corp=acme");
        sb.append("&source=").append(AppInfo.INSTALL_SOURCE);
        return sb;
    }

    public static String getSongSavePath(DownloadTask task) {
        if (task == null)
            return null;
        // For name "a", format "mp3" and no directory, the result is <saveDir>/综合/a.mp3.
        String filename = String.format("%s.%s", task.name, task.format);
        String saveDir = PreferenceUtil.getString("save_dir");
        // An empty "save_dir" preference falls back to the configured download directory.
        if (StringUtil.isEmpty(saveDir))
            saveDir = AppInfo.getConfig().getDirPath(CacheType.DOWNLOAD);
        String dir = task.directory;
        if (StringUtil.isEmpty(dir))
            dir = "综合";
        File dirFile = new File(saveDir + "/" + dir + "/");
        // Missing folders are created here, so callers get a path whose parent exists unless
        // mkdirs fails.
        if (!dirFile.exists())
            dirFile.mkdirs();
        File file = new File(dirFile, filename);
        return file.getAbsolutePath();
    }

    public static String getSongPath(DownloadTask task) {
        if (task == null)
            return null;
        else if (!StringUtil.isEmpty(task.tag))
            return task.tag;
        else
            return getDownloadPath("" + task.rid, task.format);
    }

    public static String getCachePath(String prefix, String ext) {
        File file = new File(AppInfo.getConfig().getDirPath(CacheType.CACHE));
        File dest = new File(file, prefix + "." + ext);
        return dest.getAbsolutePath();
    }

    public static String getDownloadPath(String prefix, String ext) {
        if (StringUtil.isEmpty(ext))
            ext = "aac";
        File file = new File(AppInfo.getConfig().getDirPath(CacheType.DOWNLOAD));
        File dest = new File(file, prefix + "." + ext);
        return dest.getAbsolutePath();
    }

    public static void hideKeyboard(FragmentActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void toggleKeyboard(FragmentActivity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showToast(String message) {
        try {
            // Only a thread named "main" shows the toast directly. Other threads post a
            // ToastRunnable to PlayerState.MainActivity, and if that is null nothing is shown.
            if ("main".equals(Thread.currentThread().getName())) {
                Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
            } else {
                if (PlayerState.MainActivity != null) {
                    PlayerState.MainActivity.runOnUiThread(new ToastRunnable(message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLongToast(String message) {
        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    public static int getAvailableSdSizeMb() {
        int availableBlocks = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = Environment.getExternalStorageDirectory();
            StatFs sf = new StatFs(dir.getPath());
            int blockSize = sf.getBlockSize();
            // The block size is multiplied as a long before dividing, e.g. 4096 × 262144 blocks
            // gives 1024 MB. The result is 0 when storage is not mounted.
            availableBlocks = (int) (blockSize * (long) sf.getAvailableBlocks() / 1024 / 1024);
        }
        return availableBlocks;
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isErrorReportEnabled() {
        // Always reports error reporting as off.
        return false;
    }
}
