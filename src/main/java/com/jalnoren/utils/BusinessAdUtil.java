package com.jalnoren.utils;

/**
 * 第三方广告投放规则
 */
public class BusinessAdUtil {

    /**
     * The current network passes the saved rule "ad_net" ("0"/absent: any network, "1": WiFi only).
     */
    public static boolean isRightNet4ThirdAd() {
        return isRightNet(SpUtil.getString("ad_net", "0"));
    }

    /**
     * Same, with the advertiser's own rule "ad_net_{type}" where the switch saved one.
     */
    public static boolean isRightNet4ThirdAd(String advertiserType) {
        return isRightNet(SpUtil.getString("ad_net_" + advertiserType, SpUtil.getString("ad_net", "0")));
    }

    private static boolean isRightNet(String rule) {
        return !"1".equals(rule) || "WIFI".equals(NetUtil.getNetworkType());
    }

    /** 素材类型是否为第三方广告 */
    public static boolean isAd(String adType) {
        return "1".equals(adType);
    }
}
