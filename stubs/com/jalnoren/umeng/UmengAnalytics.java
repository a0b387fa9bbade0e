// Stands in for the Umeng analytics module: events go to the log only, nothing is sent.
package com.jalnoren.umeng;

import android.util.Log;

public class UmengAnalytics {
    private static final String TAG = "UmengAnalytics";
    private static final UmengAnalytics INSTANCE = new UmengAnalytics();

    public static UmengAnalytics get() {
        return INSTANCE;
    }

    public void sendEvent(String id) {
        Log.i(TAG, id);
    }

    public void sendEvent(String id, String value) {
        Log.i(TAG, id + "|" + value);
    }

    public void sendEventWithMap(String id, String key, String value) {
        Log.i(TAG, id + "|" + key + "|" + value);
    }
}
