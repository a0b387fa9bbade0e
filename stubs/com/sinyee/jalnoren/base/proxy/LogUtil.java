// Stands in for the maker's SDK log proxy.
package com.sinyee.jalnoren.base.proxy;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
