/*
 * Callbacks for interstitial load results, show, click and close events, and an analytics key;
 * each one takes a platform name and a message string.
 */
package com.jalnoren.interfaces;

/**
 * 插屏广告回调
 */
public interface IInterstitialCallback {
    void loadFailure(String platform, String msg);

    void loadSuccess(String platform, String msg);

    void sendClickCb(String platform, String msg);

    void sendCloseCb(String platform, String msg);

    void sendShowCb(String platform, String msg);

    void sendUmAdKey(String platform, String msg);
}
