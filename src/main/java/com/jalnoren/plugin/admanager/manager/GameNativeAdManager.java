/*
 * Loads one native ad for game use by trying configs in order through BannerPresenter. A failure
 * or an empty result moves on to the next config, and the first success stores its first response.
 * setAdList copies the list, and each load walks the list it started with. The volatile response
 * is written from the ad listener and read by getResponse callers.
 */
package com.jalnoren.plugin.admanager.manager;

import android.view.View;

import com.jalnoren.ad.BannerPresenter;
import com.jalnoren.ad.NativeAdListener;
import com.jalnoren.ad.NativeAdResponse;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.utils.BBLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏内原生广告：tries the configs in order until one loads, and keeps its response
 */
public class GameNativeAdManager {

    private static final GameNativeAdManager instance = new GameNativeAdManager();

    /**
     * Replaced by setAdList, never changed in place, so a running load keeps its own list.
     */
    private List<AdConfigItemBean> adList = new ArrayList<>();
    private volatile NativeAdResponse response;

    public static GameNativeAdManager getInstance() {
        return instance;
    }

    private GameNativeAdManager() {
    }

    public void setAdList(List<AdConfigItemBean> list) {
        adList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void loadAd() {
        // Starts at index 0 on each call and does not clear an earlier response, so getResponse
        // keeps the old ad until a new one loads.
        load(adList, 0);
    }

    /** 已加载的原生广告，无则null */
    public NativeAdResponse getResponse() {
        return response;
    }

    private void load(List<AdConfigItemBean> list, int index) {
        // End of the chain, reached when every config has failed; response keeps whatever it held
        // before.
        if (index >= list.size()) {
            BBLogUtil.ad("game native: none loaded");
            return;
        }
        AdConfigItemBean config = list.get(index);
        BannerPresenter.makeNativeAdRequest(config, new NativeAdListener() {
            @Override
            public View getAdView() {
                // No view is supplied, because only the response is kept.
                return null;
            }

            @Override
            public void onAdLoad(List<? extends NativeAdResponse> responses) {
                // An empty result counts as a failure, so the next config is tried.
                if (responses == null || responses.isEmpty()) {
                    onAdLoadFail("NoAd");
                    return;
                }
                BBLogUtil.ad("game native loaded:" + config.getAdvertiserType() + "_" + config.getAdFormat());
                // Only the first response is kept, and the chain stops here because nothing
                // requests index + 1.
                response = responses.get(0);
            }

            @Override
            public void onAdClick() {
                BBLogUtil.ad("game native click");
            }

            @Override
            public void onAdLoadFail(String msg) {
                BBLogUtil.ad("game native fail:" + config.getAdvertiserType() + "_" + msg);
                // Recursion through the callback. With three configs, failures at 0 and 1 lead to
                // a request at index 2, and a failure there ends at the size check.
                load(list, index + 1);
            }
        });
    }
}
