/*
 * Builds API URLs by appending fixed paths to the API_HOST meta-data string, which is read again
 * on each call.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 接口地址，host 来自 meta-data API_HOST
 */
public class UrlUtil {

    public static String getHost() {
        return App.getMetaData().getString("API_HOST");
    }

    public static String getBIAPData() {
        return getHost() + "/biap/data";
    }

    public static String getUrl4ResourceUrl() {
        return getHost() + "/res/";
    }
}
