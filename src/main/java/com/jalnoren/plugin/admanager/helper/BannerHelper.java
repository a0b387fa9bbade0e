/*
 * Entry point for per-page rotating banners. It keeps one BannerItem per page name in a map shared
 * with BannerLogic, and attaches each item's root layout to the bottom of the current activity's
 * content view. showBanners reuses an item built for the same activity; otherwise it closes the
 * old item and has BannerLogic build and start a new one. hideBanner pauses and hides a page, and
 * closeBanner detaches and forgets it. The class also filters configs, picks the head banner and
 * records the all-failed case.
 */
package com.jalnoren.plugin.admanager.helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.logic.banner.BannerItem;
import com.jalnoren.plugin.admanager.logic.banner.BannerLogic;
import com.jalnoren.plugin.admanager.util.BannerUtil;
import com.jalnoren.plugin.admanager.util.UmAdUtil;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 轮询 banner 的展示入口，每个页面一个 BannerItem
 */
public class BannerHelper {

    private static final BannerHelper instance = new BannerHelper();

    /**
     * The same map instance is handed to BannerLogic, so items it puts here are seen by this class
     * and the reverse; keys are page names.
     */
    private final Map<String, BannerItem> bannerItems = new HashMap<>();
    private final BannerLogic logic = new BannerLogic(bannerItems);

    public static BannerHelper getInstance() {
        return instance;
    }

    /**
     * 把页面的 banner 放到当前 activity 底部居中并开始轮询；已为该 activity 建好的页面只重新显示
     */
    public void showBanners(List<AdConfigItemBean> list, int orientation, String pageName) {
        // The current activity decides both where a new banner is attached and whether an existing
        // item can be reused.
        Activity activity = App.get().getCurAct();
        if (activity == null) {
            BBLogUtil.ad("showBanners: no activity");
            return;
        }
        BannerItem item = BannerUtil.getBannerItem(bannerItems, pageName);
        if (item != null) {
            // An item is reused only if its layout was inflated with this exact activity; an item
            // from an earlier activity is closed and rebuilt.
            if (item.rootLayout.getContext() == activity) {
                // hideBanner 暂停的轮询继续
                if (item.paused) {
                    item.paused = false;
                    item.startCountTimer();
                }
                BannerUtil.showBanner(bannerItems, pageName);
                return;
            }
            // 旧 activity 的 banner
            closeBanner(pageName);
        }
        // loadConfigs does nothing for an empty list and leaves no item, which the null check
        // below catches.
        logic.loadConfigs(list, orientation, pageName);
        item = BannerUtil.getBannerItem(bannerItems, pageName);
        if (item == null) {
            return;
        }
        // The content view is a FrameLayout, hence FrameLayout.LayoutParams with bottom,
        // centre-horizontal gravity.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(item.rootLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * 隐藏页面的 banner 并暂停轮询，直到 showBanners 再显示
     */
    public void hideBanner(String pageName) {
        BannerItem item = BannerUtil.getBannerItem(bannerItems, pageName);
        if (item == null) {
            return;
        }
        // paused is set before the timer stops, so a result arriving now is not shown:
        // BannerUtil.showBanner skips paused items.
        item.paused = true;
        item.stopCountTimer();
        BannerUtil.hideBanner(bannerItems, pageName);
    }

    /**
     * 移除页面的 banner 并停止轮询，之后 showBanners 会重建
     */
    public void closeBanner(String pageName) {
        BannerItem item = BannerUtil.getBannerItem(bannerItems, pageName);
        if (item == null) {
            return;
        }
        // 仍在途的请求回来后不再起计时
        item.paused = true;
        // After the logic drops the banner, the view is detached and the map entry removed, so the
        // next showBanners builds a fresh item.
        logic.removeBanner(pageName);
        ViewParent parent = item.rootLayout.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(item.rootLayout);
        }
        bannerItems.remove(pageName);
    }

    /**
     * 保留广告商已知的配置
     */
    public List<AdConfigItemBean> filterBanners(List<AdConfigItemBean> list) {
        // Always returns a new list, which is empty for null input. Null entries and advertiser
        // types AdHelper does not know, such as "5", are dropped.
        List<AdConfigItemBean> result = new ArrayList<>();
        if (list == null) {
            return result;
        }
        for (AdConfigItemBean bean : list) {
            if (bean != null && !AdHelper.getAdvertiserName(bean.getAdvertiserType()).isEmpty()) {
                result.add(bean);
            }
        }
        return result;
    }

    /**
     * 头部 banner：bannerB 的第一个，没有则取插屏的第一个
     */
    public AdConfigItemBean mergeHeadBanner(List<AdConfigItemBean> bannerB, List<AdConfigItemBean> inter) {
        // For example, an empty bannerB and an interstitial list [a, b] give a; when both are
        // empty the result is null.
        if (CollectionUtil.isNoEmpty(bannerB)) {
            return bannerB.get(0);
        }
        if (CollectionUtil.isNoEmpty(inter)) {
            return inter.get(0);
        }
        return null;
    }

    /**
     * Only logs and records a show failure; it does not retry and does not touch any item.
     */
    public void onAllBannerFailed() {
        BBLogUtil.ad("banner 全部请求失败");
        UmAdUtil.recordBannerShowFail("全部失败");
    }
}
