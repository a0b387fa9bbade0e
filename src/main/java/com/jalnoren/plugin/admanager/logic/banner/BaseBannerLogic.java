/*
 * Base for page banner logic, built around a page-to-BannerItem map. removeBanner hides a page's
 * banner, clears its views and stops its timer. Config loading and the page lifecycle hooks are
 * empty so that subclasses can override them.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.util.BannerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseBannerLogic {

    protected Map<String, BannerItem> bannerItems;

    public BaseBannerLogic(Map<String, BannerItem> bannerItems) {
        // A null map is replaced by an empty HashMap, so lookups never run on null.
        if (bannerItems == null) {
            this.bannerItems = new HashMap<>();
        } else {
            this.bannerItems = bannerItems;
        }
    }

    /**
     * 把banner给从页面上移除
     */
    public void removeBanner(String pageName) {
        BannerItem bannerItem = BannerUtil.getBannerItem(bannerItems, pageName);
        //当前页面没有banner
        if (bannerItem == null) {
            return;
        }
        //移除这个页面的显示
        BannerUtil.hideBanner(bannerItems, pageName);
        bannerItem.hideAndClear();
        bannerItem.stopCountTimer();
    }

    /**
     * 外部加载广告配置
     */
    public void loadConfigs(List<AdConfigItemBean> configs, int type, String pageName) {

    }

    public void onPageStop(String pageName) {

    }

    public void onPageStart(String pageName) {

    }

    public void onPageResume(String pageName) {

    }


}
