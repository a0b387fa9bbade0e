/*
 * Rotating banner view that requests one native ad for its config, renders the first result into
 * itself and reports request, load, creation, click, exposure and errors to IBannerCallback.
 * loadAd queues the request, and onAdLoad swaps in the new response and content. Exposure is
 * reported once per load, when the view has both a response and a window. onDestroy releases the
 * current response before clearing the views.
 */
package com.jalnoren.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.ad.BannerPresenter;
import com.jalnoren.ad.NativeAdListener;
import com.jalnoren.ad.NativeAdResponse;
import com.jalnoren.ad.UmUtil;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IBannerCallback;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.helper.AdHelper;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.UIUtil;

import java.util.Collections;
import java.util.List;

/**
 * 轮询 banner：请求一个配置的广告并画出来，事件报给 IBannerCallback
 */
public class BaseBanner extends BaseBaseBanner implements NativeAdListener {

    private final AdConfigItemBean config;
    private final IBannerCallback callback;
    /** 广告 tag，如 VIVO_Banner_Basis */
    private final String requestId;
    /**
     * Sent with click analytics; it stays empty until setActivityName is called.
     */
    private String activityName = "";
    private NativeAdResponse response;
    /** 本次广告已上报曝光 */
    private boolean exposed;

    public BaseBanner(Context context, AdConfigItemBean config, IBannerCallback callback) {
        super(context);
        this.config = config;
        this.callback = callback;
        requestId = AdHelper.getAdvertiserName(config.getAdvertiserType()) + "_"
                + AdHelper.getAdFormatName(config.getAdFormat()) + "_Basis";
        // 自身布局参数（bannerType 1 宽度撑满时使用）：屏宽，一条 banner 的高度
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, UIUtil.dip2Px(50)));
    }

    public void setActivityName(String name) {
        activityName = name;
    }

    /**
     * 请求放到主线程队列里，让 BannerItem.setNewView 先于结果执行
     */
    public void loadAd() {
        UIUtil.postTaskSafely(() -> {
            // Reset for each request, so every new ad can report one exposure.
            exposed = false;
            callback.onRequest(requestId, config);
            // This view is the listener, so results arrive at onAdLoad, onAdClick or onAdLoadFail.
            BannerPresenter.makeNativeAdRequest(config, this);
        });
    }

    @Override
    public View getAdView() {
        return this;
    }

    @Override
    public void onAdLoad(List<? extends NativeAdResponse> list) {
        // An empty result is reported as a failure with the message NoAd.
        if (list.isEmpty()) {
            onAdLoadFail("NoAd");
            return;
        }
        // The previous ad is released before it is replaced.
        if (response != null) {
            response.destroy();
        }
        // Only the first ad in the list is shown.
        response = list.get(0);
        removeAllViews();
        addView(inflateAdView(getContext(), response), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Clicks are forwarded only when the ad neither renders nor handles clicks itself.
        if (!response.isRenderByAd() && !response.isHandleClickByAd()) {
            setOnClickListener(new DrawClickListener(response, this));
        }
        // The whole banner is the single clickable view given to the ad.
        response.onExplore(this, Collections.singletonList((View) this));
        callback.onAdLoaded(requestId);
        callback.onCreate(requestId);
        // If the view is already attached, exposure is reported now; otherwise onAttachedToWindow
        // reports it.
        checkExposure();
    }

    @Override
    public void onAdClick() {
        callback.onClick(requestId, config);
        UmUtil.INSTANCE.sendEvent4Click(requestId, activityName);
    }

    @Override
    public void onAdLoadFail(String msg) {
        BBLogUtil.ad("banner onAdLoadFail:" + requestId + "_" + msg);
        callback.onError(requestId, msg);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 曝光等 switchView 把本 View 加好之后再报
        UIUtil.postTaskSafely(this::checkExposure);
    }

    /**
     * 已加载且已挂到窗口上时报一次曝光
     */
    private void checkExposure() {
        // Example: an ad that loads while the view is detached sets response but returns here;
        // attaching later posts this check and reports once.
        if (response == null || exposed || !isAttachedToWindow()) {
            return;
        }
        exposed = true;
        callback.onExposure(requestId, config);
    }

    @Override
    public void onDestroy() {
        // The ad is released before super removes the child views.
        if (response != null) {
            response.destroy();
            response = null;
        }
        super.onDestroy();
    }

    /**
     * 用 view_banner3 画出广告的标题和描述
     */
    public static ViewGroup inflateAdView(Context context, NativeAdResponse response) {
        ViewGroup view = (ViewGroup) View.inflate(context, R.layout.view_banner3, null);
        ((TextView) view.findViewById(R.id.admanager_tv_title)).setText(response.getTitle());
        ((TextView) view.findViewById(R.id.admanager_tv_desc)).setText(response.getDescription());
        return view;
    }
}
