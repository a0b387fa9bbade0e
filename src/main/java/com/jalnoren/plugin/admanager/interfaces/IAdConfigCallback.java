package com.jalnoren.plugin.admanager.interfaces;

import com.jalnoren.bean.AdConfigItemBean;

import java.util.List;

/**
 * 广告配置请求回调接口
 */
public interface IAdConfigCallback {
    /** 开屏广告配置项回调 */
    void onSplashConfigLoaded(List<AdConfigItemBean> configs);

    /** 全屏广告配置项回调 */
    void onFullScreenConfigLoaded(List<AdConfigItemBean> configs);

    /** Native广告配置项回调 */
    void onNativeConfigLoaded(List<AdConfigItemBean> configs);

    /** Banner广告配置项回调 */
    void onBannerConfigLoaded(List<AdConfigItemBean> configs);

    /** 插屏广告配置项回调 */
    void onInterstitialConfigLoaded(List<AdConfigItemBean> configs);

    /** 两组广告配置项列表回调 */
    void onConfigsMerged(List<AdConfigItemBean> many, List<AdConfigItemBean> much);

    /** 更新广告配置列表 */
    void onConfigLoaded(List<AdConfigItemBean> configs);

    /** 更新广告配置列表异常 */
    void onConfigError(String error);
}
