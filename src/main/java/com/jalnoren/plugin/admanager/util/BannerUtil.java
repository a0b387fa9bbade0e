/*
 * Helpers for rotating banners that work on the page-name map. They look up an item, show or hide
 * its root layout, pick and start loading the next usable config, and tidy the content container
 * when banners swap. showBanner respects the paused flag, so a hidden page stays hidden.
 */
package com.jalnoren.plugin.admanager.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalnoren.app.App;
import com.jalnoren.base.BaseBanner;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.helper.AdHelper;
import com.jalnoren.plugin.admanager.logic.banner.BannerItem;
import com.jalnoren.plugin.admanager.logic.banner.BannerPollingCallback;
import com.jalnoren.utils.BBLogUtil;

import java.util.Map;

/**
 * 轮询 banner 工具
 */
public class BannerUtil {

    public static BannerItem getBannerItem(Map<String, BannerItem> map, String pageName) {
        // A null map or an unknown page gives null.
        return map == null ? null : map.get(pageName);
    }

    /**
     * 页面隐藏（paused）期间回来的曝光不显示
     */
    public static void showBanner(Map<String, BannerItem> map, String pageName) {
        BannerItem item = getBannerItem(map, pageName);
        if (item != null && !item.paused) {
            setVisibility(map, pageName, View.VISIBLE);
        }
    }

    public static void hideBanner(Map<String, BannerItem> map, String pageName) {
        setVisibility(map, pageName, View.GONE);
    }

    private static void setVisibility(Map<String, BannerItem> map, String pageName, int visibility) {
        BannerItem item = getBannerItem(map, pageName);
        if (item != null && item.rootLayout != null) {
            item.rootLayout.setVisibility(visibility);
        }
    }

    /**
     * 取 currentIndex 之后第一个不在黑名单中的配置，建 banner 并开始加载；本轮已无可用配置时返回 null
     */
    public static View nextBannerView(BannerItem item, Map<String, BannerItem> map, String pageName) {
        // Blacklist flags are refreshed before the scan, because the loop below relies on
        // localIsInBlack.
        item.removeFromBlacklist();
        item.markBlacklisted();
        // For example, currentIndex 1 with four configs tries index 2 and then 3; with
        // currentIndex 3 nothing is tried and null is returned.
        for (int i = item.currentIndex + 1; i < item.primaryConfigs.size(); i++) {
            AdConfigItemBean config = item.primaryConfigs.get(i);
            if (config == null || config.localIsInBlack) {
                continue;
            }
            // currentIndex moves to the chosen config before loading, so the next call continues
            // after it even if this load fails.
            item.currentIndex = i;
            // Uses the layout's own context when there is one, otherwise the application.
            Context context = item.rootLayout != null ? item.rootLayout.getContext() : App.get();
            // Each banner gets its own polling callback, bound to the map and the page name.
            BaseBanner banner = new BaseBanner(context, config, new BannerPollingCallback(map, pageName));
            banner.loadAd();
            return banner;
        }
        return null;
    }

    /**
     * 新 banner 加载完成、即将换上：确保内容容器可见
     */
    public static void onBannerCreate(BannerItem item) {
        BBLogUtil.ad("banner create:" + item.currentRequest);
        RelativeLayout content = item.getContentLayout();
        if (content != null) {
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 换下 VIVO banner 后，清掉容器里残留的旧视图
     */
    public static void handleVivoBanner(BannerItem item) {
        RelativeLayout content = item.getContentLayout();
        if (content == null) {
            return;
        }
        // Walks backwards because removeViewAt shifts later children; only currentView is kept.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) != item.currentView) {
                content.removeViewAt(i);
            }
        }
    }

    public static String getAdTypeName(AdConfigItemBean config) {
        // For example, format "1" gives "Banner" and an unknown format gives "".
        return AdHelper.getAdFormatName(config.getAdFormat());
    }
}
