// Stand-in for the ad SDK's native-ad presenter: answers each request with one plain response made from the config.
package com.jalnoren.ad;

import android.text.TextUtils;
import android.view.View;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.helper.AdHelper;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.UIUtil;

import java.util.Collections;
import java.util.List;

public class BannerPresenter {

    /**
     * 结果总是另起一次主线程 post 返回；没有 adUnitId 的第三方配置加载失败（"99" 是应用自己的默认 banner）
     */
    public static void makeNativeAdRequest(final AdConfigItemBean config, final NativeAdListener listener) {
        UIUtil.postTaskSafely(() -> {
            if (TextUtils.isEmpty(config.getAdUnitId()) && !"99".equals(config.getAdvertiserType())) {
                listener.onAdLoadFail("no ad unit id");
            } else {
                listener.onAdLoad(Collections.singletonList(new StubNativeAdResponse(config, listener)));
            }
        });
    }

    /**
     * 由配置生成的广告：标题是广告商和类型，素材 id 是 adUnitId，点击交回 listener
     */
    private static class StubNativeAdResponse implements NativeAdResponse {
        private final AdConfigItemBean config;
        private final NativeAdListener listener;

        StubNativeAdResponse(AdConfigItemBean config, NativeAdListener listener) {
            this.config = config;
            this.listener = listener;
        }

        @Override
        public String getTitle() {
            return AdHelper.getAdvertiserName(config.getAdvertiserType()) + " " + AdHelper.getAdFormatName(config.getAdFormat());
        }

        @Override
        public String getDescription() {
            return config.getAdUnitId();
        }

        @Override
        public String getMaterialId() {
            return config.getAdUnitId();
        }

        @Override
        public boolean isRenderByAd() {
            return false;
        }

        @Override
        public boolean isHandleClickByAd() {
            return false;
        }

        @Override
        public void onExplore(View view, List<? extends View> clickViews) {
            BBLogUtil.ad("stub ad explore:" + getTitle());
        }

        @Override
        public void handleClick(View view) {
            listener.onAdClick();
        }

        @Override
        public void destroy() {
        }
    }
}
