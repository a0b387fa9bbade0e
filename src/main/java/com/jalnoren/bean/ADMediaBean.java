package com.jalnoren.bean;

/**
 * 广告位素材（只用到类型）
 */
public class ADMediaBean {

    /** "1": third-party ad, otherwise the app's own content */
    private String adType;

    public String getAdType() {
        return adType;
    }
}
