/*
 * Sends ad analytics events through the UmengAnalytics singleton, with one fixed event name per
 * method. Single-value events go through sendEvent and two-value events through sendEventWithMap.
 * No method keeps state, so they can be called in any order.
 */
package com.jalnoren.plugin.admanager.util;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.umeng.UmengAnalytics;

/**
 * 广告友盟打点
 */
public class UmAdUtil {

    /** 广告配置请求 */
    public static void recordConfigRequest() {
        UmengAnalytics.get().sendEvent("ad_config_request");
    }

    /** 广告配置结果 */
    public static void recordConfigResult(String result) {
        UmengAnalytics.get().sendEvent("ad_config_result", result);
    }

    /** banner配置结果 */
    public static void recordBannerConfigResult(String result) {
        UmengAnalytics.get().sendEvent("ad_banner_config_result", result);
    }

    /** banner未展示原因 */
    public static void recordBannerShowFail(String reason) {
        UmengAnalytics.get().sendEvent("ad_banner_show_fail", reason);
    }

    /** banner请求失败 */
    public static void recordBannerError(String requestId, String reason) {
        UmengAnalytics.get().sendEventWithMap("ad_banner_error", requestId, reason);
    }

    /** 开屏准入 */
    public static void recordAdmitted(String adName) {
        UmengAnalytics.get().sendEvent("ad_open_admitted", adName);
    }

    /** 开屏未准入 */
    public static void recordNotAdmitted(AdConfigItemBean config, String reason) {
        // config must not be null. Its advertiser type and format are joined with an underscore,
        // so type 3 and format 1 are sent as the label "3_1" beside the reason.
        UmengAnalytics.get().sendEventWithMap("ad_open_not_admitted",
                config.getAdvertiserType() + "_" + config.getAdFormat(), reason);
    }

    /** 开屏请求 */
    public static void recordRequest(String adId) {
        UmengAnalytics.get().sendEvent("ad_open_request", adId);
    }

    /** 开屏请求失败 */
    public static void recordRequestError(String adId, String msg) {
        UmengAnalytics.get().sendEventWithMap("ad_open_request_error", adId, msg);
    }
}
