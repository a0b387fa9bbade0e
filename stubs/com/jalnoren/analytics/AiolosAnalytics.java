// Stands in for the Aiolos analytics module: events go to the log only; AB groups are drawn locally.
package com.jalnoren.analytics;

import android.util.Log;

import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.SpUtil;

import java.util.Random;

public class AiolosAnalytics {
    private static final String TAG = "AiolosAnalytics";
    private static final AiolosAnalytics INSTANCE = new AiolosAnalytics();

    public static AiolosAnalytics get() {
        return INSTANCE;
    }

    public void recordEvent(String id) {
        Log.i(TAG, id);
    }

    public void recordEvent(String id, String a) {
        Log.i(TAG, id + "|" + a);
    }

    public void recordEvent(String id, String a, String b) {
        Log.i(TAG, id + "|" + a + "|" + b);
    }

    /** Puts this install in group userA or userB at random, once, and keeps it. */
    public synchronized void requestABTest(String key, String scope) {
        String spKey = abKey(key, scope);
        if (SpUtil.getString(spKey, "").isEmpty()) {
            SpUtil.putString(spKey, new Random().nextBoolean() ? "userA" : "userB");
        }
        BBLogUtil.d("ABTest " + key + "|" + scope + " = " + getABTestResult(key, scope));
    }

    /** The kept group, "" before requestABTest. */
    public String getABTestResult(String key, String scope) {
        return SpUtil.getString(abKey(key, scope), "");
    }

    private static String abKey(String key, String scope) {
        return "abtest_" + key + "_" + scope;
    }
}
