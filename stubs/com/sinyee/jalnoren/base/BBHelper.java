// Stands in for the maker's base SDK helper.
package com.sinyee.jalnoren.base;

import android.content.pm.ApplicationInfo;

import com.jalnoren.app.App;

public class BBHelper {
    /** Debug build: the app is debuggable. */
    public static boolean isDebug() {
        return (App.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
