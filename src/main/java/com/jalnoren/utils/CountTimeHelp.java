/*
 * Counts down from maxCountTime on the main thread using one Handler and one repeating Runnable.
 * start posts the first tick a second later. Each tick lowers count, reports it, and either
 * reposts itself or ends with onFinish.
 */
package com.jalnoren.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时，每秒在主线程回调一次
 */
public class CountTimeHelp {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int maxCountTime;
    private int count;
    private OnCountListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Starting from 3, listeners see onCount(2,1,1,3), then (1,1,2,3), then (0,1,3,3), and
            // then onFinish. Starting from 0, they see a single onCount with count -1 before
            // onFinish.
            count--;
            if (listener != null) {
                listener.onCount(count, 1, maxCountTime - count, maxCountTime);
            }
            if (count <= 0) {
                if (listener != null) {
                    listener.onFinish();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static CountTimeHelp newCountDownHelp(int seconds) {
        CountTimeHelp help = new CountTimeHelp();
        help.maxCountTime = seconds;
        return help;
    }

    public void setOnCountListener(OnCountListener listener) {
        this.listener = listener;
    }

    public void setMaxCountTime(int maxCountTime) {
        this.maxCountTime = maxCountTime;
    }

    /**
     * 从 maxCountTime 重新开始
     */
    public void start() {
        // Removing any pending tick first keeps a restart from running two tick chains at once.
        stop();
        count = maxCountTime;
        handler.postDelayed(tick, 1000);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }

    public interface OnCountListener {
        void onCount(int count, int spaceTime, int passTime, int totalTime);

        void onFinish();
    }
}
