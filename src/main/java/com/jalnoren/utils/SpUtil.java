/*
 * Reads and writes strings in one private SharedPreferences file of the application. Writes use
 * apply, which updates memory at once and saves to disk in the background, so a getString right
 * after putString already sees the new value.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnoren.app.App;

/**
 * SharedPreferences 存取
 */
public class SpUtil {

    private static final String NAME = "jalnoren_sp";

    private static SharedPreferences sp() {
        return App.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
