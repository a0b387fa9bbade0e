package com.jalnoren.plugin.admanager.helper;

import com.jalnoren.utils.BBLogUtil;

/**
 * 请求当前IP信息
 */
public class IpHelper {

    private static volatile String ipInfo;

    public static void requestIp() {
        AdHelper.get("/ip", (body, error) -> {
            if (body == null) {
                BBLogUtil.ad("ip fail:" + error);
                return;
            }
            ipInfo = body;
            BBLogUtil.ad("ip:" + body);
        });
    }

    public static String getIpInfo() {
        return ipInfo;
    }
}
