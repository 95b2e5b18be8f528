/*
 * Wraps the application's default SharedPreferences in static typed getters and putters. The
 * preferences object and one editor are created lazily on first use, then shared by every call.
 * Each put writes through that editor and commits at once. Getters return the given default when
 * the key is absent.
 */
package cn.zenrevik.mingxi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.zenrevik.mingxi.App;

public class PreferenceUtil {
    
    private static SharedPreferences prefs = null;
    /**
     * A single editor is reused by every put, and commit writes synchronously with its boolean
     * result ignored.
     */
    private static SharedPreferences.Editor editor = null;
    /**
     * Read once when the class is initialised, so App.getInstance() must already return the
     * application by then.
     */
    private static Context context = App.getInstance();
    
    public static void putLong(String key, long value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putLong(key, value);
        editor.commit();
    }
    
    public static boolean getBoolean(String name, boolean defValue) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getBoolean(name, defValue);
    }
    
    public static void putInt(String key, int value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putInt(key, value);
        editor.commit();
    }
    
    public static int getInt(String key, int defValue) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getInt(key, defValue);
    }   
    
    public static void putString(String key, String value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putString(key, value);
        editor.commit();
    }
    
    public static String getString(String key) {
        // A missing key gives null.
        return getStringWithDefault(key, null);
    }
    
    public static String getStringWithDefault(String key, String defaultValue) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return prefs.getString(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (editor == null) {
            editor = prefs.edit();
        }
        editor.putBoolean(key, value);
        editor.commit();
    }
    
}
