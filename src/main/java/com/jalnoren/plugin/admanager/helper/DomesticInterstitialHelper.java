/*
 * Keeps one chosen interstitial ad configuration, preloads it through the plugin registered for
 * its advertiser, and shows it once that plugin reports it loaded. selectAndPreload picks the
 * first configuration whose plugin exists and accepts it, stores it in the shared static field,
 * and starts a load. hasReadyAd and showInterstitial then read that field. Showing and reloading
 * pass the same gates: the feature switch, a network rule, a paid-account check and a minimum
 * interval tracked with the Once library under one tag. Each load or show gets its own callback,
 * which records analytics events and starts the next preload when the ad closes.
 */
package com.jalnoren.plugin.admanager.helper;

import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IInterstitialCallback;
import com.jalnoren.plugin.admanager.util.SwitchUtil;
import com.jalnoren.plugins.interfaces.IDomesticInterstitial;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.UIUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

public class DomesticInterstitialHelper {

    /**
     * Set only by selectAndPreload; hasReadyAd, showInterstitial and preload return early while it
     * is null, so nothing loads or shows before a selection.
     */
    private static AdConfigItemBean currentAdConfig; // 当前选用的插屏广告配置
    /**
     * Event ids used by the callback for platforms other than the one that has its own fixed ids
     * in createCallback; sendUmAdKey picks the empty-key or key-present id by whether msg is
     * empty.
     */
    private static String umAdKeyEmptyEventId = "a4fc790b-072c-4d59-82c4-371cfeb638ab";
    private static String showEventId = "e3c97b40-ab3f-48e8-a3a4-f0b64f752c66";
    private static String loadFailEventId = "34a52927-2b48-4862-9a91-00db0cd6f1ea";
    private static String clickEventId = "6156b233-a979-4ec9-86dd-b20c99a43014";
    private static String umAdKeyEventId = "33cbd837-3bc9-4db7-bd38-c694d4d7db72";

    /**
     * 第三方广告是否准备完毕
     *
     * @return true 加载完毕，可随时播放，false 可能未加载或加载中或加载失败
     */
    public static boolean hasReadyAd() {
        if (null == currentAdConfig) {
            return false;
        }

        //根据间隔规则控制插屏是否播放
        if (currentAdConfig.getShowIntervalInt() >= 0
                && !ApkUtil.isLY()
                && Once.beenDone(TimeUnit.SECONDS, currentAdConfig.getShowIntervalInt(), "AD_DOMESTIC_INTERSTITIAL")) {
            return false;
        }

        // 获取当前插屏广告的广告源
        String advertiser = AdHelper.getAdvertiserName(currentAdConfig.getAdvertiserType());

        IDomesticInterstitial interstitialAd = null;
        try {
            // Lookup errors are swallowed and leave the variable null, which the next check turns
            // into false.
            interstitialAd = (IDomesticInterstitial) PluginUtil.INSTANCE.getPluginWithoutCheck(advertiser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == interstitialAd) {
            return false;
        }

        return interstitialAd.isDomesticInterstitialReady();
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitial(String from) {
        if (null == currentAdConfig) {
            return;
        }

        if (!SwitchUtil.isDomesticInterstitialOpen()) {
            BBLogUtil.ad("Interstitial: isDomesticInterstitialOpen false");
            return;
        }

        // 根据后台配置的网络拦截情况来限制广告加载
        boolean isRightNetWork = BusinessAdUtil.isRightNet4ThirdAd();
        // The network rule is waived when from equals "1", the value selectAndPreload uses for its
        // first load; createCallback keeps the caller's value, so reloads after a close get the
        // same waiver or lack of it.
        if (!isRightNetWork && !TextUtils.equals(from, "1")) {
            BBLogUtil.ad("Interstitial: isRightNet4ThirdAd false");
            return;
        }

        boolean isPaid = AccountPao.isPaid();
        // Paid accounts get no interstitial unless ApkUtil.isLY() is true.
        if (isPaid && !ApkUtil.isLY()) {
            BBLogUtil.ad("Interstitial: isPaid true");
            return;
        }

        // 获取当前插屏广告的广告源
        String advertiser = AdHelper.getAdvertiserName(currentAdConfig.getAdvertiserType());
        try {
            IDomesticInterstitial interstitialAd = (IDomesticInterstitial) PluginUtil.INSTANCE.getPluginWithoutCheck(advertiser);
            if (null == interstitialAd) {
                return;
            }

            //看看当前插屏广告有没有加载好
            boolean isLoaded = interstitialAd.isDomesticInterstitialReady();
            // A not-ready ad is neither shown nor waited for; the else branch asks for a fresh
            // load, which repeats the same gates.
            if (isLoaded) {  // 如果有则播放
                //播放的时候根据配置的规则重置计数
                if (currentAdConfig.getShowIntervalInt() >= 0 && !ApkUtil.isLY()) {
                    if (Once.beenDone(TimeUnit.SECONDS, currentAdConfig.getShowIntervalInt(), "AD_DOMESTIC_INTERSTITIAL")) {
                        return;
                    }
                    Once.markDone("AD_DOMESTIC_INTERSTITIAL");
                }

                // currentAdConfig is read when the posted task runs, so a selection made in
                // between is what gets shown.
                UIUtil.postTaskSafely(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.showDomesticInterstitial(currentAdConfig, null, createCallback(from));
                    }
                });

            } else {
                // 插屏正在加载或者加载失败需要重新加载
                preloadIfAllowed(from);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a fresh listener for each load or show. from is captured so the close handler reloads
     * with the same network waiver. One platform name routes load-failure, click, show and key
     * events to its own fixed ids instead of the fields.
     */
    private static IInterstitialCallback createCallback(String from) {
        return new IInterstitialCallback() {
                @Override
                public void loadFailure(String platform, String msg) {
                    BBLogUtil.e(platform, msg);

                    if (TextUtils.equals(platform, "TopOn")) {
                        AiolosAnalytics.get().recordEvent("1acb5f6c-bf6f-4225-90cf-8190bd4f8a56", platform, msg);
                    } else {
                        // Failure events join platform and message with "_" into one parameter,
                        // e.g. platform P and message timeout give "P_timeout".
                        AiolosAnalytics.get().recordEvent(loadFailEventId, platform + "_" + msg);
                    }
                }

                @Override
                public void loadSuccess(String platform, String msg) {
                    BBLogUtil.e(platform, msg);
                }

                @Override
                public void sendClickCb(String platform, String msg) {
                    BBLogUtil.e(platform, msg);

                    if (TextUtils.equals(platform, "TopOn")) {
                        AiolosAnalytics.get().recordEvent("f0aa1983-78b0-4a55-8e6c-4eba42e86cbf", platform);
                    } else {
                        AiolosAnalytics.get().recordEvent(clickEventId, platform);
                    }
                }

                @Override
                public void sendCloseCb(String platform, String msg) {
                    BBLogUtil.e(platform, msg);
                    // Closing the ad immediately requests the next one, so a shown ad is replaced
                    // without another outside call.
                    preloadIfAllowed(from);
                }

                @Override
                public void sendShowCb(String platform, String msg) {
                    BBLogUtil.e(platform, msg);

                    if (TextUtils.equals(platform, "TopOn")) {
                        AiolosAnalytics.get().recordEvent("897d7f4f-afe7-4a19-bcc3-e5f1b153298d", platform);
                    } else {
                        AiolosAnalytics.get().recordEvent(showEventId, platform);
                    }
                }

                @Override
                public void sendUmAdKey(String platform, String msg) {
                    BBLogUtil.e(platform, msg);

                    if (TextUtils.equals(platform, "TopOn")) {
                        AiolosAnalytics.get().recordEvent("3bc8325d-ca83-4ea6-8a4f-4ee46680c94f", platform);
                    } else {
                        // An empty or null msg is counted separately from a present key.
                        if (TextUtils.isEmpty(msg)) {
                            AiolosAnalytics.get().recordEvent(umAdKeyEmptyEventId, platform);
                        } else {
                            AiolosAnalytics.get().recordEvent(umAdKeyEventId, platform);
                        }
                    }
                }
            };
    }

    /**
     * Loads without the switch, network or paid checks; preloadIfAllowed adds them, while
     * selectAndPreload calls this directly.
     */
    private static void preload(String from) {
        if (null == currentAdConfig) {
            return;
        }

        // 获取当前插屏广告的广告源
        String advertiser = AdHelper.getAdvertiserName(currentAdConfig.getAdvertiserType());
        IDomesticInterstitial interstitialAd = null;
        try {
            interstitialAd = (IDomesticInterstitial) PluginUtil.INSTANCE.getPluginWithoutCheck(advertiser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == interstitialAd) {
            return;
        }

        // 预加载插屏广告
        interstitialAd.preloadDomesticInterstitial(currentAdConfig, createCallback(from));
    }

    /**
     * Applies the same three gates as showInterstitial, in the same order, logging each before
     * returning.
     */
    private static void preloadIfAllowed(String from) {
        if (!SwitchUtil.isDomesticInterstitialOpen()) {
            BBLogUtil.ad("Interstitial: isDomesticInterstitialOpen false");
            return;
        }

        // 根据后台配置的网络拦截情况来限制广告加载
        boolean isRightNetWork = BusinessAdUtil.isRightNet4ThirdAd();
        if (!isRightNetWork && !TextUtils.equals(from, "1")) {
            BBLogUtil.ad("Interstitial: isRightNet4ThirdAd false");
            return;
        }

        boolean isPaid = AccountPao.isPaid();
        if (isPaid && !ApkUtil.isLY()) {
            BBLogUtil.ad("Interstitial: isPaid true");
            return;
        }

        preload(from);
    }

    public static void selectAndPreload(List<AdConfigItemBean> list) {
        // Nothing is selected while App reports a vertical screen, and any earlier selection stays
        // in place.
        if (App.get().isScreenVertical) {
            return;
        }

        if (list == null || list.isEmpty()) {
            return;
        }
        // 找到第一个可用的广告配置，赋值给currentAdConfig，并加载广告
        for (AdConfigItemBean bean : list) {
            if (bean == null) {
                continue;
            }
            String advertiser = AdHelper.getAdvertiserName(bean.getAdvertiserType());
            IDomesticInterstitial interstitialAd = null;
            try {
                interstitialAd = (IDomesticInterstitial) PluginUtil.INSTANCE.getPluginWithoutCheck(advertiser);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (interstitialAd == null) {
                continue;
            }
            if (!interstitialAd.checkDomesticInterstitial(bean)) {
                continue;
            }
            //预加载
            currentAdConfig = bean;
            // "1" lifts the network rule for this load and for the reloads its callback starts on
            // close.
            preload("1");
            break;
        }
    }
}
