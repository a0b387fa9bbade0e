/*
 * Forwards ad fill outcomes to the analytics manager. Splash and banner each use their own event
 * name, and every event carries the result plus the ad id or tag.
 */
package com.jalnoren.plugin.admanager.analysis;

import com.sinyee.jalnoren.analysis.proxy.AiolosAnalysisManager;

/**
 * 广告填充结果统计
 */
public class AnalysisUtil {

    /** 开屏结果：成功/失败/waterfall超时 */
    public static void recordOpenScreenResult(String result, String adId) {
        AiolosAnalysisManager.getInstance().recordEvent("open_screen_fill_state", result, adId);
    }

    /** banner结果：成功/失败/waterfall超时 */
    public static void recordBannerEvent(String result, String adTag) {
        AiolosAnalysisManager.getInstance().recordEvent("banner_fill_state", result, adTag);
    }
}
