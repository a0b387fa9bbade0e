/*
 * Returns the stored media JSON for an ad type, turning a null from MediaHelper into an empty
 * string so callers never get null.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.admanager.helper.MediaHelper;

/**
 * 广告系统数据
 */
public class BBAdSystemPao {

    /** 某广告类型的素材JSON（MediaHelper取得），无则"" */
    public static String getADData(String type) {
        String media = MediaHelper.getInstance().getMedia(type);
        return media == null ? "" : media;
    }
}
