// Stands in for the maker's analytics SDK: events go to the log only, nothing is sent.
package com.sinyee.jalnoren.analysis.proxy;

import android.util.Log;

public class AiolosAnalysisManager {
    private static final String TAG = "AiolosAnalysisManager";
    private static final AiolosAnalysisManager INSTANCE = new AiolosAnalysisManager();

    public static AiolosAnalysisManager getInstance() {
        return INSTANCE;
    }

    public void calculateEvent(String id, String name) {
        Log.i(TAG, id + "|" + name);
    }

    public void calculateEvent(String id, String name, String value) {
        Log.i(TAG, id + "|" + name + "|" + value);
    }

    public void recordEvent(String id, String a, String b) {
        Log.i(TAG, id + "|" + a + "|" + b);
    }
}
