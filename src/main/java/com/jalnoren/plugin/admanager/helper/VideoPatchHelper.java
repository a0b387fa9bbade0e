/*
 * Stores the latest video patch ad config list in a volatile static field. getConfig returns null
 * until updateConfig runs, and the list is kept as passed rather than copied.
 */
package com.jalnoren.plugin.admanager.helper;

import com.jalnoren.bean.AdConfigItemBean;

import java.util.List;

/**
 * 视频贴片广告配置
 */
public class VideoPatchHelper {

    private static volatile List<AdConfigItemBean> configs;

    public static void updateConfig(List<AdConfigItemBean> list) {
        configs = list;
    }

    public static List<AdConfigItemBean> getConfig() {
        return configs;
    }
}
