/*
 * Holds the latest exit ad config list in a volatile static, so a list set on one thread is seen
 * by readers on others; it stays null until first set.
 */
package com.jalnoren.plugin.admanager.helper;

import com.jalnoren.bean.AdConfigItemBean;

import java.util.List;

/**
 * 退出广告配置
 */
public class ShutdownAdHelper {

    private static volatile List<AdConfigItemBean> configs;

    public static void updateConfig(List<AdConfigItemBean> list) {
        configs = list;
    }

    public static List<AdConfigItemBean> getConfig() {
        return configs;
    }
}
