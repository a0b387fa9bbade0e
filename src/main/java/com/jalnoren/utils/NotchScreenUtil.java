/*
 * Reports whether the current activity's window has a display cutout and how far it reaches, both
 * from one lookup of the cutout.
 */
package com.jalnoren.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.jalnoren.app.App;

/**
 * 刘海屏：取当前 activity 窗口的 DisplayCutout
 */
public class NotchScreenUtil {

    public static boolean hasNotch(Context ctx) {
        return getCutout() != null;
    }

    /**
     * 刘海尺寸（px）：各边安全内边距的最大值
     */
    public static int getNotchSize(Context ctx) {
        DisplayCutout cutout = getCutout();
        if (cutout == null) {
            return 0;
        }
        // A cutout with a top inset of 80 px and the other insets at 0 gives 80.
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private static DisplayCutout getCutout() {
        Activity act = App.get().getCurAct();
        if (act == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        // Root window insets are null while the decor view is not attached. In that case API 29
        // and above fall back to the display's own cutout, and API 28 gets null.
        WindowInsets insets = act.getWindow().getDecorView().getRootWindowInsets();
        if (insets != null && insets.getDisplayCutout() != null) {
            return insets.getDisplayCutout();
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? act.getWindowManager().getDefaultDisplay().getCutout() : null;
    }
}
