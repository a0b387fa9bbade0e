package com.jalnoren.ad;

import android.view.View;

import java.util.List;

/**
 * 一条原生广告的素材与交互
 */
public interface NativeAdResponse {

    String getTitle();

    String getDescription();

    /** 素材 id，广告无自有素材时为 null */
    String getMaterialId();

    /** 广告自己渲染 */
    boolean isRenderByAd();

    /** 广告自己处理点击 */
    boolean isHandleClickByAd();

    /** 广告已展示在 view 上，clickViews 为可点击的 View */
    void onExplore(View view, List<? extends View> clickViews);

    /** 交给广告处理一次点击 */
    void handleClick(View view);

    void destroy();
}
