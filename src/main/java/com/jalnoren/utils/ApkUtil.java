/*
 * Reads build flags from the application's manifest meta-data. Bundle.getBoolean returns false for
 * a missing key, so each flag is false unless the manifest sets it to true.
 */
package com.jalnoren.utils;

import com.jalnoren.app.App;

/**
 * 渠道标志，来自 manifest meta-data，缺省为国内版
 */
public class ApkUtil {

    public static boolean isInternationalApp() {
        return App.getMetaData().getBoolean("IS_INTERNATIONAL");
    }

    public static boolean isSuperApp4U3D() {
        return App.getMetaData().getBoolean("IS_SUPER_APP_4U3D");
    }

    public static boolean isDomesticChannelInternationalApp() {
        return App.getMetaData().getBoolean("IS_DOMESTIC_CHANNEL_INTERNATIONAL");
    }

    public static boolean isLY() {
        return App.getMetaData().getBoolean("IS_LY");
    }

    public static boolean isDuerosApp() {
        return App.getMetaData().getBoolean("IS_DUEROS");
    }
}
