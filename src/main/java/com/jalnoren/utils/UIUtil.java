/*
 * Sends work to the Android main thread through one lazily built Handler on the main Looper, and
 * answers a few device and locale queries through App.get(). The post methods and runOnUiThread
 * all go through getHandler, and startActivityForResult launches from the current activity by way
 * of runOnUiThread.
 */
package com.jalnoren.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jalnoren.app.App;

import java.util.Locale;

/**
 * UI 线程与界面工具
 */
public class UIUtil {

    /**
     * Request code of every launch made by startActivityForResult, so the result can be matched to
     * it.
     */
    public static final int REQUEST_CODE = 1001;

    private static Handler handler;

    private static Handler getHandler() {
        // 主 looper 变化时（如测试间）重建
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static void postTaskSafely(Runnable task) {
        getHandler().post(task);
    }

    /**
     * 已在主线程则立即执行，否则抛到主线程
     */
    public static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            getHandler().post(task);
        }
    }

    public static void postTaskDelay(Runnable task, long delayMillis) {
        getHandler().postDelayed(task, delayMillis);
    }

    public static int dip2Px(int dip) {
        // Adding 0.5 before the int cast rounds to nearest: 10 dip at density 2.75 gives 27.5 +
        // 0.5 = 28 px.
        return (int) (dip * App.get().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 低内存设备需限制内存使用
     */
    public static boolean needLimitMemoryUsage() {
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        return am.isLowRamDevice();
    }

    public static void startActivityForResult(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                App.get().getCurAct().startActivityForResult(intent, REQUEST_CODE);
            }
        });
    }
}
