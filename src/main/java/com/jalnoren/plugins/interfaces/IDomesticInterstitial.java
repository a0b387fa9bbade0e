/*
 * Declares what a domestic interstitial plugin provides: a check of an ad config, preloading with
 * a callback, a readiness query, and showing the ad in a given activity.
 */
package com.jalnoren.plugins.interfaces;

import android.app.Activity;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IInterstitialCallback;

/**
 * 国内插屏广告插件
 */
public interface IDomesticInterstitial {
    boolean isDomesticInterstitialReady();

    void showDomesticInterstitial(AdConfigItemBean config, Activity activity, IInterstitialCallback cb);

    void preloadDomesticInterstitial(AdConfigItemBean config, IInterstitialCallback cb);

    boolean checkDomesticInterstitial(AdConfigItemBean config);
}
