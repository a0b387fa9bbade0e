/*
 * Reports each stage of showing a splash ad, keyed by ad id: request, creation, load, click, pass,
 * leaving the app, dismissal or error.
 */
package com.jalnoren.interfaces;

/**
 * 开屏广告展示回调
 */
public interface IShowOpenScreenCallback {
    void onCreate(String adId);

    void onError(String adId, String errorMsg);

    void onClick(String adId);

    void onDismissed(String adId);

    void onAdLoaded(String adId);

    void onRequest(String adId);

    void onPass(String adId);

    void onLeaveApp(String adId);
}
