/*
 * Native banner view labelled "BannerB3" that draws an ad response with BaseBanner.inflateAdView.
 * It can be told which rotating banner config it appears beside, and uses that only for a log
 * line.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import android.content.Context;
import android.view.ViewGroup;

import com.jalnoren.ad.NativeAdResponse;
import com.jalnoren.base.BaseBanner;
import com.jalnoren.base.BaseBannerBView;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.helper.AdHelper;
import com.jalnoren.utils.BBLogUtil;

/**
 * 横幅B3：随轮询 banner 一起展示的原生广告
 */
public class NativeBannerB3View extends BaseBannerBView {

    /** 与它同时展示的轮询 banner 配置 */
    private AdConfigItemBean pollingAdConfigItemBean;

    public NativeBannerB3View(Context context) {
        super(context);
    }

    /**
     * May be left null; drawView then skips the log and still draws.
     */
    public void setPollingAdConfigItemBean(AdConfigItemBean config) {
        pollingAdConfigItemBean = config;
    }

    @Override
    public String getPositionStr() {
        return "BannerB3";
    }

    @Override
    public ViewGroup drawView(NativeAdResponse response, AdConfigItemBean config) {
        // For example, a polling config with advertiser type "3" logs TT, and an unknown type logs
        // an empty name.
        if (pollingAdConfigItemBean != null) {
            BBLogUtil.ad("BannerB3 随 " + AdHelper.getAdvertiserName(pollingAdConfigItemBean.getAdvertiserType()) + " banner 展示");
        }
        return BaseBanner.inflateAdView(getContext(), response);
    }
}
