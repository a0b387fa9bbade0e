/*
 * Receives the outcome of the ad switch request: success, or failure with a reason.
 */
package com.jalnoren.plugin.admanager.interfaces;

/**
 * 广告开关请求回调
 */
public interface ISwitchCallback {
    void onSuccess();

    void onFail(String msg);
}
