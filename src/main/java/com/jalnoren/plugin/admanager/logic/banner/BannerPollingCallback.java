/*
 * Runs the banner waterfall for one page. onRequest stores the request id and, unless the config
 * is skipped, starts a 10-second load timeout. onCreate swaps the new view in. onExposure shows
 * the banner, loads native ads, resets state and starts a 30-second polling timer. A timeout or
 * error leads to requestNextBanner, and when no view is left a retry is counted; the third retry
 * stops the timer and tells BannerHelper that all banners failed. onCreate, onError and onExposure
 * ignore ids that differ from currentItem.currentRequest, so late events from an older request
 * change nothing.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import android.text.TextUtils;
import android.view.View;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.analysis.AnalysisUtil;
import com.jalnoren.plugin.admanager.helper.BannerHelper;
import com.jalnoren.plugin.admanager.util.BannerUtil;
import com.jalnoren.plugin.admanager.util.UmAdUtil;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.CountTimeHelp;
import com.jalnoren.utils.UIUtil;

import java.util.Map;

/**
 * Description : 轮询 Banner 回调处理器
 * <p>
 * 处理轮询模式下的 Banner 广告回调，负责：
 * 1. 管理轮询广告的加载、曝光和错误处理
 * 2. 维护轮询状态
 * 3. 协调与普通 Banner 回调的交互
 * <p>
 */
public class BannerPollingCallback extends BaseBannerCallback {
    /**
     * Handles analytics and blacklist updates for this class. It is built from the same map and
     * page name.
     */
    private BannerNormalCallback normalCallback;

    public BannerPollingCallback(Map<String, BannerItem> map, String pageName) {
        super(map, pageName);
        normalCallback = new BannerNormalCallback(map, pageName);
    }

    @Override
    public void onAdLoaded(String requestId) {
        AnalysisUtil.recordBannerEvent("成功", requestId);
    }

    @Override
    public void onClick(String tagName, AdConfigItemBean adConfigRspBean) {
        if (currentItem == null) {
            return;
        }
        // The passed config is ignored. The click is reported against the config from the last
        // exposure, because onExposure has already moved currentIndex into lastIndex.
        AdConfigItemBean lastAdConfigItemBean = currentItem.getLastConfig();
        normalCallback.onClick(tagName, lastAdConfigItemBean);
    }

    @Override
    public void onCreate(String requestId) {
        if (currentItem == null) {
            return;
        }
        // A creation for a different request id is logged and dropped.
        if (!TextUtils.equals(currentItem.currentRequest, requestId)) {
            BBLogUtil.ad("banner onCreate: onRequest：" + currentItem.currentRequest + "    onCreate：" + requestId + "     页面：" + pageName);
            return;
        }
        BBLogUtil.ad("banner onCreate:" + requestId);
        // On the UI thread, BannerUtil.onBannerCreate runs first and then switchView shows the
        // view that requestNextBanner stored with setNewView.
        UIUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerUtil.onBannerCreate(currentItem);
                currentItem.switchView();
            }
        });
    }

    @Override
    public void onDismiss(String tagName) {
        BBLogUtil.ad("banner onDismiss:" + tagName);
        BannerUtil.hideBanner(bannerItems, pageName);
    }

    @Override
    public void onError(final String requestId, final String reason) {
        if (currentItem == null) {
            return;
        }
        if (!TextUtils.equals(currentItem.currentRequest, requestId)) {
            return;
        }
        // Clearing currentRequest makes later events with this id fail the equality check, so one
        // failure is handled once.
        currentItem.failed = true;
        currentItem.currentRequest = "";
        UIUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // currentIndex still points at the failed config here, so the error is reported
                // against it before requestNextBanner moves on.
                AdConfigItemBean itemBean = currentItem.getCurrentConfig();
                normalCallback.onError(requestId, itemBean);
                // Error stats skip null and bannerType 1 configs, the same rule normalCallback
                // applies.
                if (!shouldSkipBean(itemBean)) {
                    UmAdUtil.recordBannerError(requestId, reason);
                }
                //请求下一个banner
                requestNextBanner(currentItem);
            }
        });
    }

    @Override
    public void onErrorDG(String message) {
        BBLogUtil.ad("banner onError: dg = " + message);
    }

    @Override
    public void onExposure(final String requestId, final AdConfigItemBean itemBean) {
        if (currentItem == null) {
            return;
        }
        if (!TextUtils.equals(currentItem.currentRequest, requestId)) {
            BBLogUtil.ad("banner onExposure: onRequest：" + currentItem.currentRequest + "    onExposure：" + requestId + "     页面：" + pageName);
            return;
        }
        BBLogUtil.ad("banner onExposure:" + requestId + ";" + pageName);
        UIUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only showing the banner is posted to the UI thread. The reporting, native load
                // and reset below run on the calling thread.
                BannerUtil.showBanner(bannerItems, pageName);
            }
        });

        // The exposure is reported before resetState, while currentIndex still names the shown
        // config.
        AdConfigItemBean currentConfig = currentItem.getCurrentConfig();
        normalCallback.onExposure(requestId, currentConfig);
        //如果还有native形式的广告，那么现在进行加载
        currentItem.loadNativeBanner(bannerItems, pageName);

        //重置
        currentItem.resetState();

        //开启轮询的倒计时
        scheduleTimeout(currentItem, BannerItem.CountTimeType.TYPE_POLLING);
    }

    @Override
    public void onExposureDG() {
        if (currentItem == null) {
            return;
        }
        //曝光
        BBLogUtil.ad("banner onExposureDG");
        BannerUtil.showBanner(bannerItems, pageName);
        // Unlike onExposure, this reset starts no polling timer.
        currentItem.resetState();
    }

    @Override
    public void onLeaveApp(String requestId) {
        BBLogUtil.ad("banner onLeaveApp:" + requestId);
    }

    @Override
    public void onRequest(final String requestId, final AdConfigItemBean itemBean) {
        if (currentItem == null) {
            return;
        }
        BBLogUtil.ad("banner onRequest:" + requestId + "     页面：" + pageName);
        AdConfigItemBean currentConfig = currentItem.getCurrentConfig();
        normalCallback.onRequest(requestId, currentConfig);
        // currentRequest is stored after the request is reported. Every later onCreate, onError or
        // onExposure for this banner must carry this id.
        currentItem.currentRequest = requestId;

        //当前广告位是否需要轮询
        if (shouldSkipBean(currentConfig)) {
            return;
        }
        scheduleTimeout(currentItem, BannerItem.CountTimeType.TYPE_NORMAL);
    }

    /**
     * 启动超时倒计时，负责监控广告加载和轮询逻辑
     */
    private void scheduleTimeout(final BannerItem currentItem, @BannerItem.CountTimeType final int type) {
        currentItem.startCountDown(type, new CountTimeHelp.OnCountListener() {
            @Override
            public void onCount(int count, int spaceTime, int passTime, int totalTime) {
                // Logs only when count is a multiple of 5.
                if (count % 5 == 0) {
                    BBLogUtil.ad("倒计时：" + count);
                }
            }

            @Override
            public void onFinish() {
                // Only a normal load timeout counts as a failure and is reported. A polling
                // timeout just moves to the next banner.
                if (type == BannerItem.CountTimeType.TYPE_NORMAL) {
                    currentItem.failed = true;
                    UmAdUtil.recordBannerError(currentItem.currentRequest, "timeout");
                    AnalysisUtil.recordBannerEvent("waterfall超时", currentItem.currentRequest);
                }
                UIUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestNextBanner(currentItem);
                    }
                });
            }
        });
    }

    /**
     * 请求下一个banner广告
     */
    final void requestNextBanner(final BannerItem item) {
        // After three failed rounds, no more banners are requested until resetState sets
        // retryCount back to 0.
        if (item.retryCount == 3) {
            return;
        }
        BBLogUtil.ad("banner请求下一个广告");

        // A null view means BannerUtil has no further banner for this round.
        final View view = BannerUtil.nextBannerView(item, bannerItems, pageName);
        if (view == null) {
            // The next round starts again from NO_INDEX. Example: the third null result raises
            // retryCount to 3, stops the timer and reports total failure. The first and second
            // null results start a 30-second polling timer instead.
            item.currentIndex = BannerItem.NO_INDEX;
            item.failed = false;
            item.retryCount++;
            BBLogUtil.ad("banner请求全部失败，第" + item.retryCount + "次");
            //全部失败
            if (item.retryCount == 3) {
                item.stopCountTimer();
                BannerHelper.getInstance().onAllBannerFailed();
                return;
            }
            //失败了继续下一次轮询
            scheduleTimeout(item, BannerItem.CountTimeType.TYPE_POLLING);
        } else {
            // The view is only stored here. It is shown when onCreate for the current request runs
            // switchView.
            UIUtil.postTaskSafely(new Runnable() {
                @Override
                public void run() {
                    item.setNewView(view, pageName);
                }
            });

        }
    }
}
