/*
 * Fetches the ad configuration through AdHelper.get, parses it as an AdConfigBean, and hands each
 * named list to an IAdConfigCallback on the HTTP client's thread. A network failure, a
 * JsonParseException or a status other than "1" each end in one onConfigError call, with no list
 * callbacks. It also builds the local default splash and banner items.
 */
package com.jalnoren.plugin.admanager.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.jalnoren.bean.AdConfigBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.interfaces.IAdConfigCallback;
import com.jalnoren.utils.CollectionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告配置：AdConfigBean whose data[0] holds the lists by name
 */
public class AdConfigHelper {

    private static final AdConfigHelper instance = new AdConfigHelper();

    public static AdConfigHelper getInstance() {
        return instance;
    }

    private AdConfigHelper() {
    }

    /** 默认开屏：the app's own start image, no third-party plugin */
    public static AdConfigItemBean defaultOpenScreenItem() {
        // In AdHelper's tables, advertiser "99" maps to BB and format "5" maps to Splash.
        return new AdConfigItemBean("99", "5");
    }

    /** 默认banner：the app's own banner */
    public static AdConfigItemBean defaultBannerItem() {
        // Advertiser "99" maps to BB and format "7" maps to Default.
        return new AdConfigItemBean("99", "7");
    }

    public void requestConfig(IAdConfigCallback cb) {
        AdHelper.get("/ad/config", (body, error) -> {
            if (body == null) {
                cb.onConfigError(error);
                return;
            }
            AdConfigBean bean;
            try {
                bean = new Gson().fromJson(body, AdConfigBean.class);
            } catch (JsonParseException e) {
                cb.onConfigError("bad data");
                return;
            }
            // Gson gives null for an empty body, and the status must be exactly the string "1".
            if (bean == null || !"1".equals(bean.getStatus())) {
                cb.onConfigError("status " + (bean == null ? null : bean.getStatus()));
                return;
            }
            // Only the first element of data is read. When data is empty the fallback map is
            // empty, so every list below is passed as null.
            Map<String, List<AdConfigItemBean>> lists = CollectionUtil.isEmpty(bean.getData())
                    ? new HashMap<>() : bean.getData().get(0);
            // A missing list is handed on as null.
            cb.onOpenScreenConfigLoaded(lists.get("openScreen"));
            cb.onBannerConfigLoaded(lists.get("banner"));
            // The two lists arrive in one call, matching the pair that
            // BannerHelper.mergeHeadBanner takes.
            cb.onBannerBConfigLoaded(lists.get("bannerB"), lists.get("bannerBInter"));
            cb.onNativeConfigLoaded(lists.get("bannerB3"));
            cb.onInterstitialConfigLoaded(lists.get("interstitial"));
            cb.onShutdownConfigLoaded(lists.get("shutdown"));
            cb.onVideoPatchConfigLoaded(lists.get("videoPatch"));
        });
    }
}
