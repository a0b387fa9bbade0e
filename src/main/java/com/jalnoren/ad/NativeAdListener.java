/*
 * Callback contract for one native ad request: the host supplies its view and receives the loaded
 * ads, clicks and failures.
 */
package com.jalnoren.ad;

import android.view.View;

import java.util.List;

/**
 * 原生广告请求回调
 */
public interface NativeAdListener {

    /** 广告内容的承载 View */
    View getAdView();

    void onAdLoad(List<? extends NativeAdResponse> list);

    void onAdClick();

    void onAdLoadFail(String msg);
}
