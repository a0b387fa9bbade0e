/*
 * Runs a splash-ad waterfall over a list of configurations held by a lazily created singleton.
 * setAds stores the list and preloads the entry after currentIndex, wrapping to the start. Each
 * preload gets its own callback, whose countdown or error moves on to the following entry and
 * stops at the last one. isReady checks the entry at currentIndex and records it in showIndex;
 * show displays only if currentIndex has not moved since then, and afterwards resets both indices.
 * Configurations of one splash format are served by the plugin named "SplashAdManager" instead of
 * their advertiser's plugin.
 */
package com.jalnoren.plugin.admanager.helper;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.managers.BaseServiceManager;
import com.jalnoren.plugin.admanager.analysis.AnalysisUtil;
import com.jalnoren.plugin.admanager.util.UmAdUtil;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.CollectionUtil;
import com.jalnoren.utils.CountTimeHelp;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class OpenScreenHelper {

    /**
     * The nested holder class is initialized on the first getInstance call, which the JVM does
     * once, giving a lazily built single instance without locking.
     */
    private static class Holder {
        private static final OpenScreenHelper instance = new OpenScreenHelper();
    }
    public static final int INVALID_INDEX = -1;

    public static OpenScreenHelper getInstance() {
        return Holder.instance;
    }
    private List<AdConfigItemBean> adBeans;
    /**
     * Index of the entry most recently chosen for preloading; INVALID_INDEX makes the next preload
     * start at 0.
     */
    private int currentIndex = INVALID_INDEX;
    /**
     * Index captured by isReady; show proceeds only while it still equals currentIndex.
     */
    private int showIndex = INVALID_INDEX;

    private void preloadNextAd() {
        if (CollectionUtil.isEmpty(adBeans)) {
            return;
        }

        // Advances with wraparound, e.g. with three entries index 2 goes to 0, and INVALID_INDEX
        // goes to 0.
        int nextIndex = currentIndex + 1;
        if (!CollectionUtil.checkIndex(adBeans, nextIndex)) {
            currentIndex = 0;
        } else {
            currentIndex = nextIndex;
        }

        AdConfigItemBean nextAdItem = adBeans.get(currentIndex);
        // The index has already moved even when the entry is refused, so isReady afterwards checks
        // this refused entry.
        if (!canRequest(nextAdItem)) {
            return;
        }

        // 保存开屏广告信息，用于记录准入率
        saveAdInfo(nextAdItem);

        // 友盟打点
        UmAdUtil.recordAdmitted(nextAdItem.getAdvertiserType() + "_" + nextAdItem.getAdFormat());

        // 预加载广告
        preloadAd(nextAdItem);
    }

    /**
     * Stores the chosen entry's advertiser, format, app id, unit id and logo type through SpUtil,
     * one short key each, overwriting the previous entry's values.
     */
    private void saveAdInfo(AdConfigItemBean nextAdItem) {
        SpUtil.putString("SU_AT", nextAdItem.getAdvertiserType());
        SpUtil.putString("SU_AF", nextAdItem.getAdFormat());
        SpUtil.putString("SU_AI", nextAdItem.getAdAppId());
        SpUtil.putString("SU_UI", nextAdItem.getAdUnitId());
        SpUtil.putString("SU_LT", nextAdItem.getLogoType());
    }

    public void preloadAd(AdConfigItemBean config) {
        if (config == null) {
            return;
        }
        String advertiser = AdHelper.getAdvertiserName(config.getAdvertiserType());
        BBLogUtil.ad("open screen preload：广告商：" + advertiser + "   广告类型：" + AdHelper.getAdFormatName(config.getAdFormat()));

        // Splash-format entries switch the plugin name only after logging, so the log still shows
        // the advertiser.
        boolean isSplashAd = isSplashFormat(config);
        if (isSplashAd) {
            advertiser = "SplashAdManager";
        }
        IOpenScreen openScreenAd = null;
        try {
            openScreenAd = (IOpenScreen) PluginUtil.INSTANCE.getPluginWithoutCheck(advertiser);
        } catch (Exception e) {
        }
        if (openScreenAd == null) {
            BBLogUtil.ad("openscreen preload error:" + advertiser + " null");
            return;
        }
        IOpenScreen finalOpenScreenAd = openScreenAd;
        // config and the plugin reference are captured into the posted task, and a new callback is
        // created there, so each preload has its own timer and timeout flag.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                finalOpenScreenAd.preloadOpenScreen(config, createPreloadCallback());
            }
        });
    }

    private OpenScreenHelper() {
    }

    /**
     * An empty list is ignored and the old list kept; currentIndex is not reset, so e.g. index 1
     * followed by a new list of five entries preloads index 2.
     */
    public void setAds(List<AdConfigItemBean> openScreenConfigItemBeans) {
        if (CollectionUtil.isEmpty(openScreenConfigItemBeans)) {
            return;
        }
        adBeans = openScreenConfigItemBeans;
        preloadNextAd();
    }

    /**
     * 获取可用的开屏广告
     */
    public List<AdConfigItemBean> filterAvailable(List<AdConfigItemBean> openScreenBeans) {
        BBLogUtil.ad("检查OpenScreen列表开始");
        // Null input returns null, while a list with no usable entries returns an empty list; kept
        // entries stay in input order.
        if (openScreenBeans == null) {
            BBLogUtil.ad("OpenScreen列表为空");
            return null;
        }
        BBLogUtil.ad("OpenScreen列表共" + openScreenBeans.size() + "个");
        List<AdConfigItemBean> available = new ArrayList<>();
        for (AdConfigItemBean config : openScreenBeans) {
            if (config == null) {
                continue;
            }
            String advertiser = AdHelper.getAdvertiserName(config.getAdvertiserType());
            IOpenScreen openScreenAd = null;
            try {
                // Unlike preloadAd, this lookup uses the advertiser's plugin even for
                // splash-format entries.
                openScreenAd = (IOpenScreen) PluginUtil.INSTANCE.getPluginWithoutCheck(advertiser);
            } catch (Exception e) {
            }
            if (openScreenAd == null || !openScreenAd.checkOpenScreen(config)) {
                BBLogUtil.ad("有个OpenScreen无对应广告：广告商：" + AdHelper.getAdvertiserName(config.getAdvertiserType()) + "   广告类型：" + AdHelper.getAdFormatName(config.getAdFormat()));
                continue;
            }
            available.add(config);
        }
        BBLogUtil.ad("检查OpenScreen列表结束，可用OpenScreen有" + available.size() + "个");
        return available;
    }

    /**
     * Called from the timeout and from errors. With three entries, a failure at index 2 gives
     * nextIndex 3 and stops, so failures alone never wrap back to the start.
     */
    private void tryNextAd() {
        int nextIndex = currentIndex + 1;

        // 最后一个广告不进行多余的预加载
        if (nextIndex >= adBeans.size()) {
            return;
        }

        preloadNextAd();
    }

    public boolean canRequest(AdConfigItemBean nextAdItem) {
        if (nextAdItem == null) {
            return false;
        }

        // Checks run in order and the first failure records its reason and returns, so each
        // refusal records exactly one reason; a startup state of "0", read through SpUtil with
        // BaseServiceManager's default, counts as switched off.
        if ("0".equals(
                SpUtil.getString("thirdad_startup_state", BaseServiceManager.get().mDefaultStartupState))) {
            UmAdUtil.recordNotAdmitted(nextAdItem, "SwitchOff");
            return false;
        }

        //看看当前有没有网
        boolean isNetActive = NetUtil.isNetActive();
        if (!isNetActive) {
            UmAdUtil.recordNotAdmitted(nextAdItem, "NoNet");
            return false;
        }

        // 根据后台配置的网络拦截情况来限制广告加载
        boolean isRightNetWork = BusinessAdUtil.isRightNet4ThirdAd(nextAdItem.getAdvertiserType());
        if (!isRightNetWork) {
            UmAdUtil.recordNotAdmitted(nextAdItem, "NetNoMatch");
            return false;
        }

        return true;
    }

    private IPreloadOpenScreenCallback createPreloadCallback() {
        return new IPreloadOpenScreenCallback() {

            // Created on the first onRequest and reused if the same callback sees another request;
            // the listener is replaced each time so the timeout reports the latest adId.
            private CountTimeHelp countTimer;
            // Set when the countdown has moved on to the next entry; a late onError then does not.
            private boolean timedOut;

            @Override
            public void onRequest(String adId) {
                BBLogUtil.ad("openScreen onRequest:" + adId);

                UmAdUtil.recordRequest(adId);
                if (countTimer == null) {
                    countTimer = CountTimeHelp.newCountDownHelp(4);
                }
                countTimer.setOnCountListener(new CountTimeHelp.OnCountListener() {
                    @Override
                    public void onCount(int count, int spaceTime, int passTime, int totalTime) {

                    }

                    @Override
                    public void onFinish() {
                        BBLogUtil.ad("openScreen 请求超时:" + adId);

                        // 请求超时
                        AnalysisUtil.recordOpenScreenResult("waterfall超时", adId);
                        timedOut = true;
                        tryNextAd();
                    }
                });
                countTimer.start();
            }

            @Override
            public void onAdLoaded(String adId) {
                // A successful load only stops the countdown; the waterfall stays on this entry,
                // which isReady then checks.
                AnalysisUtil.recordOpenScreenResult("成功", adId);
                if (countTimer != null) {
                    countTimer.stop();
                }
            }

            @Override
            public void onError(String adId, String message) {
                BBLogUtil.ad("openScreen onError:" + adId + "_" + message);

                UmAdUtil.recordRequestError(adId, message);
                AnalysisUtil.recordOpenScreenResult("失败", adId);
                if (countTimer != null) {
                    countTimer.stop();
                }
                // The timer is stopped first, so a later timeout cannot call tryNextAd a second
                // time for the same request; after a timeout the error only records.
                if (!timedOut) {
                    tryNextAd();
                }
            }
        };
    }

    /**
     * Re-runs canRequest, so not-admitted reasons may be recorded again at show time, and records
     * showIndex even when the result is false.
     */
    public boolean isReady() {
        if (!CollectionUtil.checkIndex(adBeans, currentIndex)) {
            return false;
        }
        AdConfigItemBean config = adBeans.get(currentIndex);
        if (!canRequest(config)) {
            return false;
        }

        String advertiser;
        if (isSplashFormat(config)) {
            advertiser = "SplashAdManager";
        } else {
            advertiser = AdHelper.getAdvertiserName(config.getAdvertiserType());
        }
        // Uses getPlugin rather than getPluginWithoutCheck, with no try block around it, unlike
        // the preload lookups.
        IOpenScreen openScreenAd = (IOpenScreen) PluginUtil.INSTANCE.getPlugin(advertiser);
        boolean isReady = openScreenAd != null && openScreenAd.isOpenScreenReady();
        BBLogUtil.ad("isOpenScreenReady：状态：" + isReady + "  广告商：" + AdHelper.getAdvertiserName(config.getAdvertiserType()) + "   广告类型：" + AdHelper.getAdFormatName(config.getAdFormat()));
        //记录检查时的位置，方便调用show
        showIndex = currentIndex;
        return isReady;
    }

    private boolean isSplashFormat(AdConfigItemBean config) {
        if (null == config) {
            return false;
        }
        // Only format "5" with advertiser type "32" counts; any other combination, or an empty
        // type, uses the advertiser's own plugin.
        boolean isSplashFormat = TextUtils.equals("5", config.getAdFormat());
        if (!isSplashFormat) {
            return false;
        }
        String advertiserType = config.getAdvertiserType();
        if (TextUtils.isEmpty(advertiserType)) {
            return false;
        }
        switch (advertiserType) {
            case "32":
                return true;
        }
        return false;
    }

    public void show(ViewGroup container, IShowOpenScreenCallback callback) {
        if (CollectionUtil.isEmpty(adBeans)) {
            return;
        }
        // show does not check readiness itself. It relies on isReady having been called for the
        // same index, and returns silently if a preload has moved currentIndex since then.
        if (showIndex != currentIndex) {
            return;
        }
        AdConfigItemBean config = adBeans.get(showIndex);
        String advertiser;
        if (isSplashFormat(config)) {
            advertiser = "SplashAdManager";
        } else {
            advertiser = AdHelper.getAdvertiserName(config.getAdvertiserType());
        }
        IOpenScreen openScreenAd = (IOpenScreen) PluginUtil.INSTANCE.getPlugin(advertiser);
        if (openScreenAd != null) {
            // The wrapper records load success and failure for analytics and forwards every event
            // unchanged, so callback must be non-null.
            openScreenAd.showOpenScreen(container, new IShowOpenScreenCallback() {

                @Override
                public void onCreate(String adId) {
                    callback.onCreate(adId);
                }

                @Override
                public void onError(String adId, String errorMsg) {
                    AnalysisUtil.recordOpenScreenResult("失败", adId);
                    callback.onError(adId, errorMsg);
                }

                @Override
                public void onClick(String adId) {
                    callback.onClick(adId);
                }

                @Override
                public void onDismissed(String adId) {
                    callback.onDismissed(adId);
                }

                @Override
                public void onAdLoaded(String adId) {
                    AnalysisUtil.recordOpenScreenResult("成功", adId);
                    callback.onAdLoaded(adId);
                }

                @Override
                public void onRequest(String adId) {
                    callback.onRequest(adId);
                }

                @Override
                public void onPass(String adId) {
                    callback.onPass(adId);
                }

                @Override
                public void onLeaveApp(String adId) {
                    callback.onLeaveApp(adId);
                }
            });
            // Indices reset right after the show call without waiting for its events, so the next
            // preloadNextAd starts at index 0.
            showIndex = INVALID_INDEX;
            currentIndex = INVALID_INDEX;
        }
    }
}
