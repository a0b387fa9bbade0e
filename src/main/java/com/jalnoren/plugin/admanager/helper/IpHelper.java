/*
 * Requests the current IP info from the server and only logs the response body or the failure;
 * nothing is stored or returned.
 */
package com.jalnoren.plugin.admanager.helper;

import com.jalnoren.utils.BBLogUtil;

/**
 * 请求当前IP信息
 */
public class IpHelper {

    public static void requestIp() {
        AdHelper.get("/ip", (body, error) -> {
            if (body == null) {
                BBLogUtil.ad("ip fail:" + error);
                return;
            }
            BBLogUtil.ad("ip:" + body);
        });
    }
}
