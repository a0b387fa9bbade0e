/*
 * Receives banner ad lifecycle events, each keyed by the ad's tag name, and some also carry the
 * config item involved. onError has two overloads, one taking a message and one taking the config,
 * while the DG variants take no tag.
 */
package com.jalnoren.interfaces;

import com.jalnoren.bean.AdConfigItemBean;

/**
 * Banner 广告事件回调，tagName 为广告 tag（requestId）
 */
public interface IBannerCallback {

    void onRequest(String tagName, AdConfigItemBean adConfigRspBean);

    void onError(String tagName, String message);

    void onAdLoaded(String tagName);

    void onExposure(String tagName, AdConfigItemBean adConfigRspBean);

    void onExposureDG();

    void onErrorDG(String message);

    void onDismiss(String tagName);

    void onLeaveApp(String tagName);

    void onError(String tagName, AdConfigItemBean adConfigRspBean);

    void onClick(String tagName, AdConfigItemBean adConfigRspBean);

    void onCreate(String tagName);
}
