/*
 * Reports the request, load and error of a splash preload, keyed by ad id.
 */
package com.jalnoren.interfaces;

/**
 * 开屏广告预加载回调
 */
public interface IPreloadOpenScreenCallback {
    void onRequest(String adId);

    void onAdLoaded(String adId);

    void onError(String adId, String message);
}
