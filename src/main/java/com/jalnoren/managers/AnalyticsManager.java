/*
 * Sends bucketed analytics events to both AiolosAnalytics and UmengAnalytics, using static fields
 * to carry timestamps between calls. For launch timing, startLaunch stores the current time, and
 * intoWelcomeScenes later sends the elapsed time as a seconds band together with an
 * available-memory band, at most once while the class stays loaded. For the privacy agreement,
 * sendPrivateExploreEvent stamps when the link was viewed, and sendPrivateClickEvent reports the
 * choice and then the time since that stamp.
 */
package com.jalnoren.managers;

import android.app.ActivityManager;
import android.content.Context;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.umeng.UmengAnalytics;
import com.sinyee.jalnoren.analysis.proxy.AiolosAnalysisManager;

/**
 * 统计管理类
 * <p>
 * 在首帧显示时间结束后（SE983A9D4_14B1_E62B_01E1_17B2825C4C01）
 * 参数名key值：手机可用内存，控制在5个档位数（小于500M，500M-1G，1G-3G，3G－6G，6G以上）
 */
public class AnalyticsManager {


    /**启动时长*/
    private final static String EVENT_KEY_LAUNCH_TIME = "SE983A9D4_14B1_E62B_01E1_17B2825C4C01";
    /**隐私协议 - 是否同意*/
    private final static String EVENT_KEY_PRIVATE_CLICK = "J38AD3FF8_69FA_E31A_86D7_B42BFBF79CDF";
    /**隐私协议 - 查看链接*/
    private final static String EVENT_KEY_PRIVATE_EXPLORE = "EAA289913_89F2_9D6F_7CBB_36DA997D2D8F";
    /**隐私协议 - 停留时长*/
    private final static String EVENT_KEY_PRIVATE_DURATION = "FD33C4B45_C85E_CD57_F635_81D4CE420272";


    /**是否已发送启动页事件*/
    private static boolean mHasSendLaunchEvent = false;
    /**启动时间*/
    private static long mLaunchTime;
    /**
     * Set by sendPrivateExploreEvent; while it is still 0, the duration sent after a click is the
     * time since the epoch and lands in the 300秒以上 band.
     */
    private static long mPrivateAgreementTime;

    /**
     * 获取手机可用内存，单位：字节
     */
    private static long getAvailMemory() {
        // Returns the availMem bytes, or 0 when the activity service is unavailable, which the
        // band method then files under 500MB以下.
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(outInfo);
            return outInfo.availMem;
        } else {
            return 0;
        }
    }


    /**
     * 获取可用内存，非具体内存大小
     */
    private static String getAvailMemoryString() {
        String memory = "500M-1G";
        // Integer division gives whole megabytes, e.g. 1,610,612,736 bytes gives 1536 MB, which is
        // at least 1024 and below 3072, so the band is 1-3G.
        long mb = getAvailMemory() / 1024 / 1024;
        if (mb < 500) {
            memory = "500MB以下";
        } else if (mb < 1024) {
            memory = "500MB-1G";
        } else if (mb < 3072) {
            memory = "1-3G";
        } else if (mb < 6144) {
            memory = "3G-6G";
        } else {
            memory = "6G以上";
        }
        return memory;
    }

    /**
     * Takes a duration in milliseconds.
     */
    private static String getTimeString(long duration) {
        String time = "";
        // Milliseconds are truncated to whole seconds before banding, so 19,999 ms counts as 19 s
        // in 0-20秒, and 20,000 ms falls in 20-60秒.
        long tempTime = duration / 1000;
        if (tempTime < 20) {
            time = "0-20秒";
        } else if (tempTime < 60) {
            time = "20-60秒";
        } else if (tempTime < 120) {
            time = "60-120秒";
        } else if (tempTime < 300) {
            time = "120-300秒";
        } else {
            time = "300秒以上";
        }
        return time;
    }

    /**
     * 在首帧显示时间结束后
     */
    public static void intoWelcomeScenes() {
        if (mHasSendLaunchEvent) {
            return;
        }
        // The flag is set before the time check, so a negative elapsed time uses up the single
        // send without recording anything; if startLaunch was never called, mLaunchTime is 0 and
        // the duration falls in the top band.
        mHasSendLaunchEvent = true;
        long time = System.currentTimeMillis() - mLaunchTime;
        if (time < 0) {
            return;
        }
        String key = getTimeString(time);

        String availMemory = getAvailMemoryString();
        AiolosAnalytics.get().recordEvent(EVENT_KEY_LAUNCH_TIME, key, availMemory);
        UmengAnalytics.get().sendEventWithMap(EVENT_KEY_LAUNCH_TIME, key, availMemory);
    }

    /**
     * 统计banner填充状态
     *
     * @param eventID 事件id
     * @param title   标题
     */
    public static void sendBannerBFillingStateEvent(String eventID, String title) {
        // Unlike the other events, this one goes only to AiolosAnalysisManager, under a fixed
        // event key, with the caller's id and title as values.
        AiolosAnalysisManager.getInstance().recordEvent("J87638E35_66D3_FCEC_B67B_DEEFC66E7E6B", eventID, title);
    }

    /**
     * 隐私协议 - 是否同意
     */
    public static void sendPrivateClickEvent(boolean isAgree) {
        String result = isAgree ? "确认" : "取消";
        AiolosAnalytics.get().recordEvent(EVENT_KEY_PRIVATE_CLICK, result);
        UmengAnalytics.get().sendEvent(EVENT_KEY_PRIVATE_CLICK,result);
        // The duration event follows the click event and measures from the most recent
        // sendPrivateExploreEvent call.
        sendPrivateExploreTimeEvent();
    }

    /**
     * 隐私协议 - 查看链接
     */
    public static void sendPrivateExploreEvent() {
        AiolosAnalytics.get().recordEvent(EVENT_KEY_PRIVATE_EXPLORE);
        UmengAnalytics.get().sendEvent(EVENT_KEY_PRIVATE_EXPLORE);
        // The time is stamped after both explore events are sent, and a later click measures its
        // duration from here.
        mPrivateAgreementTime = System.currentTimeMillis();
    }
    /**
     * Bands the time since the last link view with getTimeString and skips sending if the clock
     * has gone backwards.
     */
    private static void sendPrivateExploreTimeEvent(){
        long time = System.currentTimeMillis() - mPrivateAgreementTime;
        if (time < 0) {
            return;
        }
        String key = getTimeString(time);
        AiolosAnalytics.get().recordEvent(EVENT_KEY_PRIVATE_DURATION,key);
        UmengAnalytics.get().sendEvent(EVENT_KEY_PRIVATE_DURATION,key);
    }

    /**
     * 启动统计
     */
    public static void startLaunch() {
        mLaunchTime = System.currentTimeMillis();
    }

}
