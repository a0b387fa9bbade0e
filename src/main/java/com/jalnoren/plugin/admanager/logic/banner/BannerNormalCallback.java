/*
 * Reports banner request, failure, exposure and click to analytics and passes each to
 * PreventBannerManger, which may flag the config through localIsInBlack. Every handler first
 * passes canReport. That needs a BannerItem for the page, a non-empty tag and a non-null config
 * whose bannerType is not 1. Request, error and click can each block the config, while exposure
 * lets the manager reset its state for it. BannerPollingCallback and BannerItem.loadNativeBanner
 * create instances and forward to them.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.analysis.AnalysisUtil;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.RxBus;
import com.sinyee.jalnoren.analysis.proxy.AiolosAnalysisManager;

import java.util.Map;

/**
 * Description : 普通 banner 回调
 */
public class BannerNormalCallback extends BaseBannerCallback {
    /**
     * Banner曝光事件ID
     */
    protected static final String EXPOSURE_EVENT_ID = "e3843365-62ca-44e5-a2f7-56c1efacabde";
    /**
     * Banner点击事件ID
     */
    protected static final String CLICK_EVENT_ID = "457820ae-0a37-4df5-ba2e-9449b5a60968";


    /**
     * currentItem is looked up once, in the base constructor. A BannerItem added to the map later
     * is not seen by this instance.
     */
    public BannerNormalCallback(Map<String, BannerItem> map, String pageName) {
        super(map, pageName);
    }

    /**
     * 判断是否可以上报：当前的bannerItem不为空，adTag不为空，广告配置项不为空且不需要跳过
     */
    private boolean canReport(String adTag, AdConfigItemBean itemBean) {
        if (currentItem == null) {
            return false;
        }
        if (TextUtils.isEmpty(adTag)) {
            return false;
        }
        if (itemBean == null) {
            return false;
        }
        // shouldSkipBean excludes bannerType 1 configs, so those banners send no events and are
        // never blocked here.
        if (shouldSkipBean(itemBean)) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequest(String adTag, AdConfigItemBean itemBean) {
        if (!canReport(adTag, itemBean)) {
            return;
        }

        //请求上报
        AiolosAnalysisManager.getInstance().calculateEvent("0cdcfa1a-07f3-46e5-8f5a-3049a809ef39", adTag);

        // The flag is set on the config object passed in. An item whose lists hold that same
        // object then sees it as blacklisted.
        if (PreventBannerManger.getInstance().isBlockedOnRequest(adTag, itemBean)) {
            itemBean.localIsInBlack = true;
        }
    }

    @Override
    public void onError(String adTag, AdConfigItemBean itemBean) {
        if (!canReport(adTag, itemBean)) {
            return;
        }
        AnalysisUtil.recordBannerEvent("失败", adTag);
        if (PreventBannerManger.getInstance().isBlockedOnError(adTag, itemBean)) {
            itemBean.localIsInBlack = true;
        }
    }

    @Override
    public void onExposure(String adTag, AdConfigItemBean itemBean) {
        if (!canReport(adTag, itemBean)) {
            return;
        }
        sendWebViewEvent(false);

        //曝光事件
        AiolosAnalysisManager.getInstance().calculateEvent("Z62C48BA3_F5CA_BF6D_3BBE_B174884A5F93", adTag);

        // Nothing sets localIsInBlack back to false here. Clearing it goes through
        // removeFromBlacklist.
        PreventBannerManger.getInstance().resetOnExposure(itemBean);
    }

    @Override
    public void onClick(String adTag, AdConfigItemBean itemBean) {
        // The log line comes before canReport, so clicks that are not reported still appear in the
        // log.
        BBLogUtil.ad("banner onClick:" + adTag);
        if (!canReport(adTag, itemBean)) {
            return;
        }
        // Posts the page name under CLICK_BANNER on RxBus for other subscribers.
        RxBus.get().post("CLICK_BANNER", pageName);
        sendWebViewEvent(true);
        //点击事件
        AiolosAnalysisManager.getInstance().calculateEvent("46dc6b94-3c90-4ceb-b801-d4066171a324", adTag);

        if (PreventBannerManger.getInstance().isBlockedOnClick(adTag, itemBean)) {
            itemBean.localIsInBlack = true;
        }
    }

    /**
     * WebViewActivity 页面额外上报点击或曝光事件
     */
    private void sendWebViewEvent(boolean isClick) {
        // Only pages whose name contains WebViewActivity send these extra events, to both
        // analytics services, with the fixed label Banner.
        if (!pageName.contains("WebViewActivity")) {
            return;
        }
        if (isClick) {
            UmengAnalytics.get().sendEvent(CLICK_EVENT_ID, "Banner");
            AiolosAnalytics.get().recordEvent(CLICK_EVENT_ID, "Banner");
        } else {
            UmengAnalytics.get().sendEvent(EXPOSURE_EVENT_ID, "Banner");
            AiolosAnalytics.get().recordEvent(EXPOSURE_EVENT_ID, "Banner");
        }
    }
}
