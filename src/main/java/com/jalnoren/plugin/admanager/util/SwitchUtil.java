/*
 * Reads ad on/off switches that SpUtil keeps as strings. A global flag overrides every
 * per-placement check, and each public method passes one fixed key to the shared private check.
 */
package com.jalnoren.plugin.admanager.util;

import com.jalnoren.utils.SpUtil;

/**
 * 广告开关（AdSwitchHelper saves them）: "0" closes a switch; absent = open, ads not closed
 */
public class SwitchUtil {

    public static boolean isAdClosed() {
        return "1".equals(SpUtil.getString("ad_closed", "0"));
    }

    /**
     * A placement is open only when the global flag is not "1" and its own key holds anything but
     * "0". For example, ad_closed absent and ad_type_3 = "2" give open, while ad_closed = "1"
     * closes every placement whatever its own key holds.
     */
    private static boolean isOpen(String key) {
        return !isAdClosed() && !"0".equals(SpUtil.getString(key, "1"));
    }

    public static boolean isBannerOpen() {
        return isOpen("ad_banner");
    }

    public static boolean isDomesticInterstitialOpen() {
        return isOpen("ad_domestic_interstitial");
    }

    public static boolean isType1Open() {
        return isOpen("ad_type_1");
    }

    public static boolean isType2Open() {
        return isOpen("ad_type_2");
    }

    public static boolean isType3Open() {
        return isOpen("ad_type_3");
    }

    public static boolean isType4Open() {
        return isOpen("ad_type_4");
    }

    public static boolean isType10Open() {
        return isOpen("ad_type_10");
    }

    public static boolean isType16Open() {
        return isOpen("ad_type_16");
    }

    public static boolean isType17Open() {
        return isOpen("ad_type_17");
    }

    public static boolean isType19Open() {
        return isOpen("ad_type_19");
    }

    public static boolean isType22Open() {
        return isOpen("ad_type_22");
    }

    public static boolean isType24Open() {
        return isOpen("ad_type_24");
    }

    public static boolean isType28Open() {
        return isOpen("ad_type_28");
    }
}
