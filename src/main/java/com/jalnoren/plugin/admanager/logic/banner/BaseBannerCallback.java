/*
 * Base for banner callbacks. It keeps the page-to-item map and page name and resolves the page's
 * BannerItem once, at construction. Every IBannerCallback method is an empty no-op, so subclasses
 * override only what they handle. shouldSkipBean gives them one shared rule for ignoring configs.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;

import java.util.Map;

/**
 * Description : Banner 回调基类
 * <p>
 * 作为所有 Banner 回调的基类，提供通用的回调处理逻辑。
 */
public class BaseBannerCallback implements IBannerCallback {

    /** 页面名称与 BannerItem 的映射 */
    public Map<String, BannerItem> bannerItems;
    /** 页面名称，用于标识广告所属页面 */
    public String pageName;
    /** 当前页面的Banner项，可能为null */
    protected BannerItem currentItem;

    public BaseBannerCallback(Map<String, BannerItem> map, String pageName) {
        this.bannerItems = map;
        this.pageName = pageName;
        // currentItem is null when the map has no entry for pageName, and subclasses check for
        // that before use. A null map throws here.
        this.currentItem = map.get(pageName);
    }

    /**
     * 判断是否应该跳过处理当前广告项
     *
     * @param adConfigRspBean 广告配置对象
     * @return 如果广告项为空或 bannerType 为 1 则返回true，否则返回false
     */
    protected boolean shouldSkipBean(AdConfigItemBean adConfigRspBean) {
        // bannerType 1 is the type that BannerItem.switchView adds without a fixed size.
        return adConfigRspBean == null || adConfigRspBean.getBannerType() == 1;
    }

    @Override
    public void onRequest(String tagName, AdConfigItemBean adConfigRspBean) {
    }

    @Override
    public void onError(String tagName, String message) {

    }

    @Override
    public void onAdLoaded(String tagName) {

    }

    @Override
    public void onExposure(String tagName, AdConfigItemBean adConfigRspBean) {

    }

    @Override
    public void onExposureDG() {

    }

    @Override
    public void onErrorDG(String message) {

    }

    @Override
    public void onDismiss(String tagName) {
    }

    @Override
    public void onLeaveApp(String tagName) {

    }

    @Override
    public void onError(String tagName, AdConfigItemBean adConfigRspBean) {
    }

    @Override
    public void onClick(String tagName, AdConfigItemBean adConfigRspBean) {
    }

    @Override
    public void onCreate(String tagName) {
    }
}
