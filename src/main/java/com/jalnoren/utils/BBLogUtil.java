/*
 * Wraps android.util.Log. Error and debug messages go under the tag BBLog, ad messages go at debug
 * level under BBAd, and the two-argument error takes the caller's tag.
 */
package com.jalnoren.utils;

import android.util.Log;

/**
 * 日志
 */
public class BBLogUtil {

    private static final String TAG = "BBLog";
    private static final String AD_TAG = "BBAd";

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * 广告日志
     */
    public static void ad(String msg) {
        Log.d(AD_TAG, msg);
    }
}
