package com.jalnoren.plugin.admanager.interfaces;

import com.jalnoren.bean.AdConfigItemBean;

import java.util.List;

/**
 * 广告配置请求回调接口
 */
public interface IAdConfigCallback {
    /** 视频贴片广告配置项回调 */
    void onVideoPatchConfigLoaded(List<AdConfigItemBean> configs);

    /** 插屏广告配置项回调 */
    void onInterstitialConfigLoaded(List<AdConfigItemBean> configs);

    /** Native广告配置项回调 */
    void onNativeConfigLoaded(List<AdConfigItemBean> configs);

    /** 退出广告配置项回调 */
    void onShutdownConfigLoaded(List<AdConfigItemBean> configs);

    /** Banner广告配置项回调 */
    void onBannerConfigLoaded(List<AdConfigItemBean> configs);

    /** bannerB两组广告配置项列表回调 */
    void onBannerBConfigLoaded(List<AdConfigItemBean> bannerB, List<AdConfigItemBean> typeInter);

    /** 开屏广告配置项回调 */
    void onOpenScreenConfigLoaded(List<AdConfigItemBean> configs);

    /** 更新广告配置列表异常 */
    void onConfigError(String error);
}
