/*
 * Holds third-party platform keys in one shared instance. It resolves a key from the app's
 * meta-data when no explicit value has been set.
 */
package com.jalnoren.managers;

import android.text.TextUtils;

import com.jalnoren.app.App;

/**
 * 第三方平台的 key
 */
public class AppKeyManager {

    private static final AppKeyManager INSTANCE = new AppKeyManager();

    /** 微信 AppId，空时取 meta-data */
    public String mWxAppid = "";

    public static AppKeyManager get() {
        return INSTANCE;
    }

    /**
     * value 为空时取 meta-data 的 metaKey
     */
    public static String getValueWithMetadate(String value, String metaKey) {
        // TextUtils.isEmpty is true for both null and "", so either one falls back to the
        // meta-data lookup, and any non-empty value is returned unchanged.
        return TextUtils.isEmpty(value) ? App.getMetaData().getString(metaKey) : value;
    }
}
