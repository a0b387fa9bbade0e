/*
 * Holds one page's banner state: the root and content layouts, the shown and pending ad views,
 * four config lists, request ids, indexes, a retry count and a countdown timer. Callers pick a
 * config by setting currentIndex into primaryConfigs, store the created view with setNewView, then
 * call switchView to move it into the content layout. After an exposure, resetState copies the
 * current request id and index into the last* fields and clears them, so the next round starts
 * from NO_INDEX. collectAllConfigs must run before markBlacklisted or removeFromBlacklist, because
 * both scan only allConfigs and return early while it is empty. The timer is created by the first
 * startCountDown and reused by every later countdown.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnoren.ad.NativeAdListener;
import com.jalnoren.ad.NativeAdResponse;
import com.jalnoren.base.BaseBanner;
import com.jalnoren.base.BaseBaseBanner;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.helper.AdHelper;
import com.jalnoren.plugin.admanager.util.BannerUtil;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.CollectionUtil;
import com.jalnoren.utils.CountTimeHelp;
import com.jalnoren.utils.UIUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Description : Banner 单项数据模型
 * <p>
 * 用于管理 Banner 广告配置、展示视图以及轮询策略等。
 */
public class BannerItem {


    /**
     * Source-only set of timer types. getDelayForType maps TYPE_POLLING to LONG_DELAY and every
     * other value, TYPE_NORMAL included, to SHORT_DELAY.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CountTimeType {
        int TYPE_NORMAL = 1;
        int TYPE_POLLING = 2;
    }

    /** 是否暂停计时，暂停时不启动倒计时 */
    public boolean paused = false;
    /**---------------------- UI 引用 ---------------------- */
    /** 根布局，包含 Banner 内容容器 */
    public RelativeLayout rootLayout;
    /** Banner 展示容器，负责持有当前实例化的广告视图 */
    public RelativeLayout contentLayout;
    /** 动态展示的 Banner 视图 */
    public View currentView;
    /** 即将替换展示的新 Banner 视图 */
    public View newView;

    /** 占位视图 */
    public View placeholderView;

    /**---------------------- 配置数据 ---------------------- */
    /**
     * 当前广告配置项的位置
     */
    public int currentIndex = NO_INDEX;
    /**
     * 上一次曝光时的广告配置项位置
     */
    public int lastIndex = NO_INDEX;
    /** 广告配置列表 */
    public List<AdConfigItemBean> primaryConfigs = new ArrayList<>();
    /**
     * currentIndex and lastIndex always index primaryConfigs. Of these other lists,
     * hasAvailableConfig reads only secondaryConfigs and loadNativeBanner reads only
     * nativeConfigs, and all three are merged into allConfigs by collectAllConfigs.
     */
    public List<AdConfigItemBean> tertiaryConfigs = new ArrayList<>();
    public List<AdConfigItemBean> secondaryConfigs = new ArrayList<>();
    public List<AdConfigItemBean> nativeConfigs = new ArrayList<>();

    /** 当前请求的 requestId */
    public String currentRequest = "";
    /** 最近一次曝光的 requestId */
    public String lastRequest = "";

    /** 当前 Banner 请求所有广告都失败了的次数 */
    public int retryCount = 0;

    /** 当前请求是否失败的标志位 */
    public boolean failed = false;

    /** Banner 尺寸类型 */
    public String sizeKind;
    
    /** 广告位容器（Native 广告使用） */
    public FrameLayout adContainer;

    /** Native 广告占位 TextView */
    public TextView nativeTextView;

    /**---------------------- 计时器 ---------------------- */
    /** Banner倒计时器，用于管理广告轮询和超时处理 */
    public CountTimeHelp countTimer;
    /** 所有广告配置列表（供黑名单逻辑使用） */
    private List<AdConfigItemBean> allConfigs = new ArrayList<>();
    /** 无效下标 */
    public static final int NO_INDEX = -1;
    /** 单次请求等待加载的时间（秒） */
    public static final int SHORT_DELAY = 10;
    /** 轮询等待的时间（秒） */
    public static final int LONG_DELAY = 30;

    /**
     * Asks the shown banner to load again. Nothing happens when no view is shown or when the view
     * is not a BaseBanner.
     */
    public void reloadAd() {
        if (currentView != null && currentView instanceof BaseBanner) {
            ((BaseBanner) currentView).loadAd();
        }
    }

    /**
     * 获取当前的广告配置文件
     */
    public AdConfigItemBean getCurrentConfig() {
        // Returns null whenever checkIndex rejects currentIndex, for example right after
        // resetState sets it to NO_INDEX. Callers such as switchView and the callbacks therefore
        // have to handle a null config.
        if (!CollectionUtil.checkIndex(primaryConfigs, currentIndex)) {
            return null;
        }
        return primaryConfigs.get(currentIndex);
    }

    /**
     * 将所有子View的数据全部清除
     */
    public void hideAndClear() {
        // Removes every child of the root, the content layout included. The contentLayout field
        // keeps its cached reference to the detached layout.
        if (rootLayout != null) {
            rootLayout.setVisibility(View.GONE);
            rootLayout.removeAllViews();
            rootLayout.destroyDrawingCache();
        }
    }

    /**
     * Makes newView the displayed banner. An old view that is a BaseBaseBanner is destroyed and
     * hidden first. Whenever there was an old view, a BannerUtil handler runs 200 ms later if
     * lastRequest matches one specific tag.
     */
    public void switchView() {
        if (currentView != null) {
            if (currentView instanceof BaseBaseBanner) {
                ((BaseBaseBanner) currentView).onDestroy();
                currentView.setVisibility(View.INVISIBLE);
            }
            UIUtil.postTaskDelay(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.equals(lastRequest, "VIVO_Banner_Basis")) {
                        BannerUtil.handleVivoBanner(BannerItem.this);
                    }
                }
            }, 200);
        }
        // newView is not cleared here, so a second call without a new setNewView adds the same
        // view again.
        currentView = newView;
        if (getContentLayout() != null) {
            // Emptying the content layout before the add keeps exactly one banner in it.
            contentLayout.removeAllViews();
            contentLayout.destroyDrawingCache();
            AdConfigItemBean itemBean = getCurrentConfig();
            // With bannerType 1 the view is added with no explicit size. Every other type, and a
            // null config, gets the fixed size chosen below.
            if (itemBean != null && itemBean.getBannerType() == 1) {//宽度撑满
                contentLayout.addView(currentView);
            } else {
                int width = 0;
                int height = 0;
                // The fixed size is 480x75 dp when the ApkUtil check is true and 320x50 dp
                // otherwise, and dip2Px converts both to pixels.
                if (ApkUtil.isDuerosApp()) {
                    width = UIUtil.dip2Px(480);
                    height = UIUtil.dip2Px(75);
                } else {
                    width = UIUtil.dip2Px(320);
                    height = UIUtil.dip2Px(50);
                }
                contentLayout.addView(currentView, width, height);
            }
        }
    }

    /**
     * 停止倒计时
     */
    public void stopCountTimer() {
        if (countTimer != null) {
            countTimer.stop();
        }
    }

    /**
     * 启动倒计时器，监控广告加载超时
     *
     * @param type     倒计时类型
     * @param listener 倒计时回调监听器
     */
    public void startCountDown(@CountTimeType int type, CountTimeHelp.OnCountListener listener) {
        // The old countdown is stopped before its listener is replaced, so it cannot fire into the
        // new listener. For example, TYPE_POLLING gives 30 seconds and TYPE_NORMAL gives 10.
        int delayTime = getDelayForType(type);
        stopCountTimer();
        if (countTimer == null) {
            // The timer is built only once, with the delay of that first call. Later calls reuse
            // it and only set a new listener and max count time.
            countTimer = CountTimeHelp.newCountDownHelp(delayTime);
        }
        countTimer.setOnCountListener(listener);
        countTimer.setMaxCountTime(delayTime);
        // While paused, the timer is armed with its new delay and listener but not started.
        // startCountTimer can start it later.
        if (paused) {
            return;
        }
        countTimer.start();
    }

    /**
     * 获取上一次曝光位置的广告配置项
     */
    public AdConfigItemBean getLastConfig() {
        // resetState copies currentIndex into lastIndex, so this returns the config in place at
        // the last exposure. BannerPollingCallback.onClick reports against it because currentIndex
        // is already cleared after that exposure.
        if (!CollectionUtil.checkIndex(primaryConfigs, lastIndex)) {
            return null;
        }
        return primaryConfigs.get(lastIndex);
    }

    /**
     * 更新广告项黑名单状态
     * <p>
     * 核心逻辑：
     * 1. 获取需要移除黑名单的广告列表
     * 2. 遍历所有配置的广告项
     * 3. 通过 AdConfigItemBean.isEqual 判断是否匹配
     * 4. 如果找到匹配项，将该广告项标记为非黑名单状态（localIsInBlack = false）
     */
    public void removeFromBlacklist() {
        // 获取需要移除黑名单的广告列表
        List<AdConfigItemBean> removeBlackBanners = PreventBannerManger.getInstance().getRemovedBlackBanners();
        // 如果没有需要处理的广告列表，直接返回
        if (CollectionUtil.isEmpty(removeBlackBanners)) {
            // With nothing to unblock, or with allConfigs not yet filled by collectAllConfigs, no
            // flag changes.
            return;
        }

        // 如果当前配置的广告列表为空，直接返回
        if (CollectionUtil.isEmpty(allConfigs)) {
            return;
        }

        // 遍历所有需要移除黑名单的广告
        for (AdConfigItemBean bean : removeBlackBanners) {
            // 遍历当前配置的广告列表
            for (AdConfigItemBean itemBean : allConfigs) {
                // 如果找到匹配的广告项，则将其标记为非黑名单状态
                if (AdConfigItemBean.isEqual(bean, itemBean)) {
                    // Because of the break, each removed entry clears the flag only on the first
                    // matching config. A later equal config in allConfigs keeps its flag.
                    itemBean.localIsInBlack = false;
                    // 记录日志，标示该广告已被移除黑名单
                    BBLogUtil.ad("广告移除黑名单：广告商：" + AdHelper.getAdvertiserName(itemBean.getAdvertiserType()) + "   广告类型：" + BannerUtil.getAdTypeName(itemBean));
                    break;
                }
            }
        }
    }

    /**
     * Runs after an exposure. Afterwards lastIndex points at the exposed config and retryCount is
     * 0, so requestNextBanner can again try three full rounds.
     */
    public void resetState() {
        // 记录本次请求id并清空当前请求id
        lastRequest = currentRequest;
        currentRequest = "";
        //重置请求banner个数
        retryCount = 0;
        //记录请求下标
        lastIndex = currentIndex;
        currentIndex = NO_INDEX;
        //标志位改为没有发生过失败
        failed = false;
    }

    /**
     * 收集所有广告配置
     * 将四个广告配置列表合并到一个列表中，供黑名单管理使用
     */
    public void collectAllConfigs() {
        // Lists are appended in the order primary, tertiary, secondary, native, and null lists
        // are skipped.
        if (CollectionUtil.isEmpty(allConfigs)) {
            // The list is replaced only when it is empty. Otherwise the four lists are appended to
            // whatever allConfigs already holds.
            allConfigs = new ArrayList<>();
        }
        if (primaryConfigs != null) {
            allConfigs.addAll(primaryConfigs);
        }

        if (tertiaryConfigs != null) {
            allConfigs.addAll(tertiaryConfigs);
        }

        if (secondaryConfigs != null) {
            allConfigs.addAll(secondaryConfigs);
        }

        if (nativeConfigs != null) {
            allConfigs.addAll(nativeConfigs);
        }
    }

    /**
     * Starts an existing timer without changing its delay or listener. Before the first
     * startCountDown there is no timer, so this does nothing.
     */
    public void startCountTimer() {
        if (countTimer != null) {
            countTimer.start();
        }
    }

    /**
     * 标记广告配置项为黑名单状态
     */
    public void markBlacklisted() {
        // Each blacklist entry sets localIsInBlack on the first config that
        // AdConfigItemBean.isEqual matches. Null entries and an empty allConfigs are skipped.
        List<BlackBannerBean> blackBanners = PreventBannerManger.getInstance().getBlackBanners();
        if (CollectionUtil.isEmpty(blackBanners)) {
            return;
        }
        if (CollectionUtil.isEmpty(allConfigs)) {
            return;
        }

        // 遍历所有黑名单广告，标记当前轮询包含的黑名单广告
        for (BlackBannerBean blackBanner : blackBanners) {
            if (blackBanner == null) {
                continue;
            }

            // 遍历当前轮询的广告配置，找到匹配的黑名单广告并更新其状态
            for (AdConfigItemBean itemBean : allConfigs) {
                if (AdConfigItemBean.isEqual(blackBanner.getAdConfigItemBean(), itemBean)) {
                    itemBean.localIsInBlack = true;
                    BBLogUtil.ad("广告在黑名单中：广告商：" + AdHelper.getAdvertiserName(itemBean.getAdvertiserType()) + "   广告类型：" + BannerUtil.getAdTypeName(itemBean));
                    break;  // 找到匹配后跳出内层循环
                }
            }
        }
    }

    /**
     * 判断内容容器中已有广告，且最近一次曝光的 requestId 与当前请求的 requestId 相同
     *
     * @return true or false
     */
    public boolean isLoadedForCurrentRequest() {
        // Both request ids start as empty strings, so equal ids alone would also be true on a
        // fresh item. The child-count check requires that a banner is actually in place.
        return getContentLayout() != null && getContentLayout().getChildCount() > 0 && TextUtils.equals(lastRequest, currentRequest);
    }

    /**
     * 获取内容容器布局的延迟初始化方法
     *
     * @return 当前bannerItem的广告内容容器，如果bannerItem没有初始化根布局则返回null
     */
    public RelativeLayout getContentLayout() {
        if (rootLayout == null) {
            return null;
        }
        // The layout is looked up once and cached. If rootLayout is replaced later, the old cached
        // layout is still returned.
        if (contentLayout == null) {
            contentLayout = rootLayout.findViewById(R.id.admanager_fl_content);
        }
        return contentLayout;
    }

    /**
     * 设置新的banner视图，同时配置activity名称
     * 该方法主要用于将一个banner视图与特定的activity关联起来
     *
     * @param view         需要设置的banner视图
     * @param activityName activity的名称，用于标识banner视图所属的activity
     */
    public void setNewView(View view, String activityName) {
        // 检查传入的view是否为BaseBanner类型的实例
        if (view instanceof BaseBanner) {
            // 如果是，则将其转型为BaseBanner类型，并设置activity名称
            ((BaseBanner) view).setActivityName(activityName);
        }
        // 将view赋值给newView变量
        this.newView = view;
    }

    /**
     * 检查当前banner是否有可用的配置项
     * 此方法会检查配置列表是否为空，并遍历配置项以确定是否存在未被列入黑名单的有效广告配置
     *
     * @return 如果存在有效的广告配置项返回true，否则返回false
     */
    public boolean hasAvailableConfig() {
        // 检查配置列表是否为空，为空则直接返回false
        if (CollectionUtil.isEmpty(secondaryConfigs)) {
            // Only secondaryConfigs is checked. An empty list gives false.
            return false;
        }
        // 遍历配置列表，查找是否有未被标记为黑名单的广告配置
        for (AdConfigItemBean adConfig : secondaryConfigs) {
            // localIsInBlack is set by markBlacklisted and by BannerNormalCallback's block checks,
            // and cleared by removeFromBlacklist.
            if (!adConfig.localIsInBlack) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads a native banner into adContainer from nativeConfigs. Nothing happens without a
     * container, with no native configs, or when sizeKind is "99".
     */
    public void loadNativeBanner(Map<String, BannerItem> map, String pageName) {
        if (adContainer == null) {
            return;
        }
        if (CollectionUtil.isEmpty(nativeConfigs)) {
            return;
        }
        if (TextUtils.equals(sizeKind, "99")) {
            return;
        }
        // This is the primary config at currentIndex and may be null. The native view receives it
        // as its polling config.
        AdConfigItemBean curAdConfig = getCurrentConfig();
        // A separate BannerNormalCallback reports exposure and click for the native view. It
        // resolves its item from map by pageName.
        final BannerNormalCallback bannerCallback = new BannerNormalCallback(map, pageName);
        final NativeBannerB3View bannerView = new NativeBannerB3View(adContainer.getContext());
        // The container is emptied before the new view is added, filling it both ways, so it
        // holds only one native view.
        adContainer.removeAllViews();
        // The native view fills the container in both width and height.
        adContainer.addView(bannerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        bannerView.setPollingAdConfigItemBean(curAdConfig);
        bannerView.setActivityName(pageName);
        bannerView.loadAd(nativeConfigs, bannerCallback, new NativeAdListener() {
            @Override
            public View getAdView() { // 广告内容View的获取样式
                return View.inflate(bannerView.getContext(), R.layout.view_banner3, null);
            }

            @Override
            public void onAdLoad(List<? extends NativeAdResponse> list) { //广告被成功加载
                // Drawing and exposure reporting happen only when the view reports isTempLoaded.
                // Otherwise the container keeps its earlier visibility.
                if (bannerView.isTempLoaded()) {
                    //渲染广告View数据
                    bannerView.draw();
                    //曝光上报
                    bannerCallback.onExposure(bannerView.getAdTag(), bannerView.getCurAdConfig());
                    adContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdLoadFail(String msg) { //广告加载失败，移除并隐藏容器
                // UIUtil.runOnUiThread moves the removal and hiding onto the UI thread, so a
                // failure leaves the container empty and gone.
                UIUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAdClick() { //广告点击
                // The click is reported against the config the view holds at click time. When that
                // config is null, nothing is reported.
                AdConfigItemBean curAdConfig = bannerView.getCurAdConfig();
                if (curAdConfig != null) {
                    bannerCallback.onClick(bannerView.getAdTag(), curAdConfig);
                }
            }
        });
    }

    /**
     * 根据计时器类型返回对应的延迟时间
     *
     * @param type 计时器类型，通过@CountTimeType注解限定取值范围
     * @return 根据类型返回对应的延迟时间（秒），轮询模式返回较长延迟，其他模式返回较短延迟
     */
    private int getDelayForType(@CountTimeType int type) {
        // Polling waits 30 seconds. Every other type waits 10 seconds.
        return (type == CountTimeType.TYPE_POLLING) ? LONG_DELAY : SHORT_DELAY;
    }

}
