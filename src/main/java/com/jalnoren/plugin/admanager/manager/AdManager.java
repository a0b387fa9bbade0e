/*
 * Central singleton that starts the app's ad setup and answers requests to show banners and the
 * open screen. init makes sure an open-screen fallback list exists, then branches: international
 * builds request the ad switch, start AppAdManager and fetch the BIAP data, while domestic builds
 * start banner prevention and AppAdManager, then request the IP, the switch and the ad config. The
 * switch and config callbacks fill shared fields and set two flags, configLoaded and
 * openScreenReady, and the open-screen list reaches OpenScreenHelper only after both flags are
 * set, whichever callback comes last. Banner show calls pass payment, network and switch gates,
 * build the banner list once, and post the display to the UI thread.
 */
package com.jalnoren.plugin.admanager.manager;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.bean.ADMediaBean;
import com.jalnoren.bean.AdConfigBean;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.managers.AppAdManager;
import com.jalnoren.plugin.admanager.dl.AdManagerManager;
import com.jalnoren.plugin.admanager.helper.AdConfigHelper;
import com.jalnoren.plugin.admanager.helper.AdSwitchHelper;
import com.jalnoren.plugin.admanager.helper.BannerHelper;
import com.jalnoren.plugin.admanager.helper.DomesticInterstitialHelper;
import com.jalnoren.plugin.admanager.helper.IpHelper;
import com.jalnoren.plugin.admanager.helper.MediaHelper;
import com.jalnoren.plugin.admanager.helper.OpenScreenHelper;
import com.jalnoren.plugin.admanager.helper.ShutdownAdHelper;
import com.jalnoren.plugin.admanager.helper.VideoPatchHelper;
import com.jalnoren.plugin.admanager.interfaces.IAdConfigCallback;
import com.jalnoren.plugin.admanager.interfaces.ISwitchCallback;
import com.jalnoren.plugin.admanager.logic.banner.PreventBannerManger;
import com.jalnoren.plugin.admanager.util.SwitchUtil;
import com.jalnoren.plugin.admanager.util.UmAdUtil;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.AgeSettingPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.BannerManagerPao;
import com.jalnoren.plugins.pao.CustomShutdownPao;
import com.jalnoren.plugins.pao.GooglePlayPurchasesPao;
import com.jalnoren.plugins.pao.InterstitialPao;
import com.jalnoren.plugins.pao.RewardedVideoPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.BusinessAdUtil;
import com.jalnoren.utils.CollectionUtil;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sinyee.jalnoren.bbnetwork.BBResponseObserver;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Response;

/**
 * 广告总管理类
 * 1.请求广告位
 * 2.展示广告
 */
public class AdManager {

    /**
     * 不同渠道请求的广告类型
     */
    public final static String[] internationalTypes = new String[]{"4", "19"};
    /**
     * Requested in this order by loadAdLists for Chinese-language domestic builds that are not the
     * 3D super app; each entry must still pass isAdTypeEnabled.
     */
    public final static String[] domesticTypes = new String[]{"1", "2", "3", "4", "16", "17", "22", "10", "24", "28"};
    /**
     * Used instead of domesticTypes for the domestic 3D super app: the same codes without "4" and
     * "22", with "10" ahead of "17".
     */
    public final static String[] superAppTypes = new String[]{"1", "2", "3", "16", "10", "17", "24", "28"};

    /**
     * 开屏广告数据
     */
    private List<AdConfigItemBean> openScreenList = new ArrayList<>();
    /**
     * banner广告数据
     */
    private List<AdConfigItemBean> bannerList = new ArrayList<>();
    /**
     * 广告开关是否已请求完成
     */
    private boolean configLoaded = false;
    /**
     * 开屏配置是否已解析
     */
    private boolean openScreenReady = false;
    /**
     * Native-ad config stored unfiltered by onNativeConfigLoaded; stays null until then, and
     * prepareBannerList attaches it only to the first banner entry.
     */
    private List<AdConfigItemBean> bannerB3List;
    /**
     * banner开关关闭时暂存的bannerB数据
     */
    private List<AdConfigItemBean> bannerBList;
    /**
     * Merged from the bannerB and interstitial-type lists; when non-null, prepareBannerList puts
     * it at index 0 and marks it as banner type 1.
     */
    private AdConfigItemBean headBannerItem;
    /**
     * banner数据是否已准备
     */
    private boolean bannerPrepared = false;

    /**
     * 请求广告开关
     */
    private void requestAdSwitch() {
        // With no network the switch is never requested, so configLoaded stays false and every
        // requestAdList call returns early; the open-screen list is not handed over through this
        // path either.
        if (!NetUtil.isNetActive()) {
            return;
        }
        // Both callbacks run the same steps: mark the switch as known, request the per-type ad
        // lists, try the open-screen handover, request shutdown data, and replay any banner-B list
        // parked while the banner switch was off.
        AdSwitchHelper.getInstance().requestSwitch(new ISwitchCallback() {
            @Override
            public void onSuccess() {
                // Must come before loadAdLists, because requestAdList returns at once while
                // configLoaded is false.
                configLoaded = true;
                loadAdLists();
                showOpenScreenIfReady();
                CustomShutdownPao.INSTANCE.requestData();
                // Locks the same monitor as the synchronized initBannerB, so a parking write there
                // cannot interleave with this check and replay. The null manager makes initBannerB
                // create its own if it needs defaults.
                synchronized (AdManager.this) {
                    if (bannerBList != null) {
                        initBannerB(bannerBList, null);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                // A failed switch request takes the same path as success, so the per-type checks
                // in requestAdList decide with whatever SwitchUtil then reports.
                configLoaded = true;
                loadAdLists();
                showOpenScreenIfReady();
                CustomShutdownPao.INSTANCE.requestData();
                synchronized (AdManager.this) {
                    if (bannerBList != null) {
                        initBannerB(bannerBList, null);
                    }
                }
            }
        });
    }

    /**
     * 请求广告配置
     */
    private void requestAdConfig() {
        // Gates run in order: global ad switch off, then international build, then no network.
        // Each returns before the helper is called, and only the no-network case records metrics.
        if (SwitchUtil.isAdClosed()) {
            return;
        }
        BBLogUtil.d("requestAdConfig 111");
        if (ApkUtil.isInternationalApp()) {
            return;
        }
        BBLogUtil.d("requestAdConfig 222");

        // Counted before the network check, so an attempt that ends as NoNet is still recorded as
        // a request.
        UmAdUtil.recordConfigRequest();
        if (!NetUtil.isNetActive()) {
            BBLogUtil.ad("parseBannerFail:no net");
            UmAdUtil.recordBannerConfigResult("无网络");
            UmAdUtil.recordConfigResult("NoNet");
            return;
        }
        // The helper delivers each ad category through its own callback; each callback either
        // stores the list in a field of this singleton or forwards it to a per-category helper.
        AdConfigHelper.getInstance().requestConfig(new IAdConfigCallback() {

            @Override
            public void onOpenScreenConfigLoaded(List<AdConfigItemBean> adList) {
                BBLogUtil.ad("parseStartUpSuccess");
                openScreenList = OpenScreenHelper.getInstance().filterAvailable(adList);
                // When filtering leaves nothing, the SU_* preference keys are removed, NoData is
                // recorded and one default item is added, so the list handed on is never empty.
                if (openScreenList == null || openScreenList.isEmpty()) {
                    SpUtil.remove("SU_AT");
                    SpUtil.remove("SU_AF");
                    SpUtil.remove("SU_AI");
                    SpUtil.remove("SU_UI");
                    SpUtil.remove("SU_LT");
                    UmAdUtil.recordConfigResult("NoData");
                    if (openScreenList == null) {
                        openScreenList = new ArrayList<>();
                    }
                    openScreenList.add(AdConfigHelper.defaultOpenScreenItem());
                }
                // Setting the flag and then calling showOpenScreenIfReady covers the case where
                // the switch callback already ran; otherwise that callback's own call performs the
                // handover.
                openScreenReady = true;
                showOpenScreenIfReady();
            }

            @Override
            public void onVideoPatchConfigLoaded(List<AdConfigItemBean> adList) {
                VideoPatchHelper.updateConfig(adList);
            }

            @Override
            public void onConfigError(String msg) {
                BBLogUtil.ad("parseBannerFail:" + msg);
                UmAdUtil.recordBannerConfigResult("请求失败");
                UmAdUtil.recordConfigResult("RequestFail_" + msg);
            }

            @Override
            public void onBannerConfigLoaded(List<AdConfigItemBean> adList) {
                BBLogUtil.ad("parseBannerSuccess");
                // Replaces the field that prepareBannerList later extends; since prepareBannerList
                // runs only once, a list that arrives after it has run is not given orientation or
                // banner types.
                bannerList = BannerHelper.getInstance().filterBanners(adList);
                // Records "数据为空" for a null list, otherwise the raw count before filtering.
                UmAdUtil.recordBannerConfigResult((adList == null) ? "数据为空" : adList.size() + "");
            }

            @Override
            public void onShutdownConfigLoaded(List<AdConfigItemBean> adList) {
                ShutdownAdHelper.updateConfig(adList);
            }

            /**
             * 请求bannerB相关的数据
             */
            @Override
            public void onBannerBConfigLoaded(List<AdConfigItemBean> bannerB, List<AdConfigItemBean> typeInter) {
                BBLogUtil.ad("parseBannerBSuccess");
                // May be null; prepareBannerList checks for null before using it.
                headBannerItem = BannerHelper.getInstance().mergeHeadBanner(bannerB, typeInter);
            }

            @Override
            public void onNativeConfigLoaded(List<AdConfigItemBean> adList) {
                BBLogUtil.ad("parseBannerB3Success");
                bannerB3List = adList;
            }

            @Override
            public void onInterstitialConfigLoaded(List<AdConfigItemBean> adList) {
                DomesticInterstitialHelper.selectAndPreload(adList);
            }
        });
    }

    /**
     * 加载广告配置列表
     */
    private void loadAdLists() {
        // International 3D super app requests only "19", other international builds request "4"
        // and "19"; domestic builds request anything only when the UI language is "zh", choosing
        // superAppTypes or domesticTypes.
        if (ApkUtil.isInternationalApp()) { // 国际渠道
            if (ApkUtil.isSuperApp4U3D()) { // 单独一版3D
                requestAdList("19");
            } else {
                for (String type : internationalTypes) {
                    requestAdList(type);
                }
            }
        } else { // 国内渠道
            if (TextUtils.equals("zh", UIUtil.getLanguage())) { // 中文语言
                if (ApkUtil.isSuperApp4U3D()) {
                    for (String type : superAppTypes) {
                        requestAdList(type);
                    }
                } else {
                    // MediaHelper is initialized only on this branch, before the domestic types
                    // are requested through it.
                    MediaHelper.getInstance().init();
                    for (String type : domesticTypes) {
                        requestAdList(type);
                    }
                }
            }
        }
    }

    /**
     * 国际渠道启动初始化广告
     */
    private void startInternationalAds() {
        // The switch request goes first so configLoaded can be set; none of these three calls
        // waits for another, since the switch and BIAP requests report through callbacks.
        requestAdSwitch();
        AppAdManager.get().startUp();
        requestBiapData();
    }

    /**
     * 国内开屏广告数据是否已获取成功
     */
    public boolean isOpenScreenAvailable() {
        // False for paid accounts, globally closed ads or domestic-channel international builds;
        // otherwise the helper's readiness decides.
        if (AccountPao.isPaid()) {
            return false;
        }
        if (SwitchUtil.isAdClosed()) {
            return false;
        }
        if (ApkUtil.isDomesticChannelInternationalApp()) {
            return false;
        }
        return OpenScreenHelper.getInstance().isReady();
    }

    /**
     * 请求回插、激励视频、banner、原生广告数据
     */
    public void requestBiapData() {
        // Skips the fetch only when all three plugins are absent; any one of them present is
        // enough.
        if (PluginUtil.INSTANCE.getPlugin("Interstitial") == null &&
                PluginUtil.INSTANCE.getPlugin("RewardedVideo") == null &&
                PluginUtil.INSTANCE.getPlugin("BannerManager") == null) {
            return;
        }

        // Offline still initializes the plugins with local defaults. interNum carries a negative
        // code for the path taken: -99 offline, -1 non-"1" status, -2 request failure, -3
        // interstitial list missing from the response.
        if (!NetUtil.isNetActive()) {
            initAdData(-99, false, null, null, null, null);
            return;
        }

        long ageTime = AgeSettingPao.getAgeTime();
        BBLogUtil.ad("ageTime:" + ageTime);
        // 网络请求
        AdManagerManager.getInstance()
                .getBiapData(UrlUtil.getBIAPData(),
                        App.get().packName,
                        Locale.getDefault().getCountry(),
                        String.valueOf(App.get().versionCode),
                        "2", ageTime)
                .subscribeOn(Schedulers.io())
                .subscribe(new BBResponseObserver<AdConfigBean>() {
                    // No observeOn is applied in this chain, so onSuccess and onFail, and through
                    // them initAdData, run on whatever thread the observer is called on.
                    @Override
                    public void onSuccess(AdConfigBean bean) {
                        super.onSuccess(bean);
                        BBLogUtil.ad("getBIAPData onSuccess");
                        BBLogUtil.ad("getBIAPData:" + new Gson().toJson(bean));
                        // Each key is read from the first data element in its own try block, so a
                        // missing or malformed entry leaves only that list null while the others
                        // are still parsed. Keys "21", "23", "17" and "2" go to the interstitial,
                        // rewarded, banner and native parameters of initAdData.
                        if ("1".equals(bean.getStatus())) {
                            List<AdConfigItemBean> interList = null;
                            // Stays -3 if the read fails, including when get returns null and
                            // size() throws. canAddNum turns true only after a list was read and
                            // sized, e.g. three server items give interNum 3 and canAddNum true.
                            int interNum = -3;
                            List<AdConfigItemBean> rewardList = null;
                            // This local shadows the field; it reaches initBannerB through
                            // initAdData, not the list prepared for showBannerWithChecks.
                            List<AdConfigItemBean> bannerList = null;
                            List<AdConfigItemBean> nativeList = null;
                            boolean canAddNum = false; // 回插只有服务端返回的数据才计算在内
                            try {
                                interList = bean.getData().get(0).get("21");
                                interNum = interList.size();
                                canAddNum = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                rewardList = bean.getData().get(0).get("23");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                bannerList = bean.getData().get(0).get("17");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                nativeList = bean.getData().get(0).get("2");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            initAdData(interNum, canAddNum, interList, rewardList, bannerList, nativeList);
                        } else {
                            initAdData(-1, false, null, null, null, null);
                        }
                    }

                    @Override
                    public void onFail(Response<AdConfigBean> response, Throwable t) {
                        super.onFail(response, t);
                        BBLogUtil.ad("getBIAPData onFail:" + t.getMessage());
                        initAdData(-2, false, null, null, null, null);
                    }
                });
    }

    /**
     * 显示开屏广告
     */
    public void showOpenScreenIfReady() {
        if (AccountPao.isPaid()) {
            return;
        }
        // Both flags must be set; this method is called from the config callback and the switch
        // callbacks, so whichever finishes second does the handover. Paid accounts never get the
        // list.
        if (!openScreenReady || !configLoaded) {
            return;
        }
        // 国内渠道国际版，不加入开屏图
        if (ApkUtil.isDomesticChannelInternationalApp()) {
            return;
        }
        OpenScreenHelper.getInstance().setAds(openScreenList);
    }

    // 单例模式
    private final static class Holder {
        /**
         * Created on the first getInstance call; JVM class initialization makes that creation
         * happen once.
         */
        private final static AdManager instance = new AdManager();
    }

    private AdManager() {
    }

    public static AdManager getInstance() {
        return Holder.instance;
    }

    /**
     * 国内渠道初始化广告
     */
    private void startDomesticAds() {
        // These two steps run for every domestic build, including domestic-channel international
        // builds, which stop right after them.
        PreventBannerManger.getInstance().init();
        AppAdManager.get().startUp();
        if (ApkUtil.isDomesticChannelInternationalApp()) {
            return;
        }
        // The switch and config requests run independently; the open-screen handover waits for
        // both through the two flags.
        IpHelper.requestIp();
        requestAdSwitch();
        requestAdConfig();
    }

    /**
     * 隐藏banner
     */
    public void hideBanner(String tag) {
        BannerHelper.getInstance().hideBanner(tag);
    }

    /**
     * Adds the default item only when the list is null; an existing empty list is left unchanged.
     */
    private void ensureOpenScreenList() {
        if (openScreenList == null) {
            openScreenList = new ArrayList<>();
            openScreenList.add(AdConfigHelper.defaultOpenScreenItem());
        }
    }

    /**
     * 关闭banner
     */
    public void closeBanner(String tag) {
        BannerHelper.getInstance().closeBanner(tag);
    }

    /**
     * 初始化广告
     */
    public void init() {
        BBLogUtil.ad("adManager init");

        // Runs before any network request starts, so the open-screen field is non-null from then
        // on.
        ensureOpenScreenList();

        if (ApkUtil.isInternationalApp()) {
            startInternationalAds();
        } else {
            startDomesticAds();
        }
    }

    /**
     * 显示banner统一判断方法
     */
    private void showBannerWithChecks(final int orientation, final String fromWhere) {
        // Gate order: paid account, wrong network type for third-party ads, banner switch off.
        // International builds skip the first two checks here, having passed the Google Play check
        // in showBanner.
        if (!ApkUtil.isInternationalApp() && AccountPao.isPaid()) { // 已付费
            BBLogUtil.ad("show banner error:has been paid");
            UmAdUtil.recordBannerShowFail("已付费");
            return;
        }
        if (!BusinessAdUtil.isRightNet4ThirdAd() && !ApkUtil.isInternationalApp()) { // 非国际化渠道，需要判断是否符合第三方广告投放网络
            BBLogUtil.ad("banner show error:net no match");
            UmAdUtil.recordBannerShowFail("网络不匹配");
            return;
        }

        // Manifest META_DATA的NO_BANNER_STATE字段也可以控制banner的展示
        if (!App.get().METADATA.getBoolean("NO_BANNER_STATE") && !SwitchUtil.isBannerOpen()) {
            BBLogUtil.ad("banner show error:banner switch off");
            UmAdUtil.recordBannerShowFail("开关关闭");
            return;
        }

        // prepareBannerList runs only once per process, so a later call with another orientation
        // keeps the orientation set first. The posted Runnable reads the field when it runs, not
        // when it is posted.
        prepareBannerList(orientation); // 准备好bannerList数据

        BBLogUtil.ad("最终可展示banner个数：" + bannerList.size());
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                BannerHelper.getInstance().showBanners(bannerList, orientation, fromWhere);
            }
        });

    }

    /**
     * Maps each type code to its own switch; any code not listed, such as "21", gives false, so
     * requestAdList ignores it.
     */
    private boolean isAdTypeEnabled(String type) {
        switch (type) {
            case "1":
                return SwitchUtil.isType1Open();
            case "2":
                return SwitchUtil.isType2Open();
            case "3":
                return SwitchUtil.isType3Open();
            case "4":
                return SwitchUtil.isType4Open();
            case "16":
                return SwitchUtil.isType16Open();
            case "17":
                return SwitchUtil.isType17Open();
            case "22":
                return SwitchUtil.isType22Open();
            case "28":
                return SwitchUtil.isType28Open();
            case "10":
                return SwitchUtil.isType10Open();
            case "24":
                return SwitchUtil.isType24Open();
            case "19":
                return SwitchUtil.isType19Open();
        }
        return false;
    }

    /**
     * 请求对应广告类型的数据
     */
    public void requestAdList(String type) {
        BBLogUtil.d("requestAdList type = :" + type);
        // Normally passes only once the switch callback has set configLoaded and called
        // loadAdLists.
        if (!configLoaded || !isAdTypeEnabled(type)) {
            return;
        }
        // LY builds request no per-type ad data.
        if (ApkUtil.isLY()) {
            return;
        }
        // 国内渠道和国际渠道分开处理
        if (ApkUtil.isInternationalApp()) { // 国际渠道
            MediaHelper.getInstance().requestInternationalAd(type);
        } else { // 国内渠道
            MediaHelper.getInstance().requestDomesticAd(type);
        }
    }

    /**
     * 展示默认banner
     */
    private void showDefaultBanner(final int orientation, final String fromWhere) {
        // Builds a one-item default list on the UI thread, bypassing prepareBannerList and every
        // gate in showBannerWithChecks.
        UIUtil.postTaskSafely(new Runnable() {
            @Override
            public void run() {
                List<AdConfigItemBean> defaultList = new ArrayList<>();
                defaultList.add(AdConfigHelper.defaultBannerItem());
                BannerHelper.getInstance().showBanners(defaultList, orientation, fromWhere);
            }
        });
    }

    /**
     * 展示banner
     */
    public boolean showBanner(final int orientation, final String fromWhere) {
        // Returns false only for globally closed ads or an international build with a Google Play
        // purchase allowed; otherwise true, even when a later gate or the domestic-channel
        // international branch shows nothing.
        if (SwitchUtil.isAdClosed()) {
            return false;
        }
        if (ApkUtil.isInternationalApp()) { // 国际化处理
            if (GooglePlayPurchasesPao.INSTANCE.isAllow()) {
                return false;
            }
            showBannerWithChecks(orientation, fromWhere);
        } else {
            if (ApkUtil.isDomesticChannelInternationalApp()) {
                BBLogUtil.ad("non-chinese do not display banner");
            } else { // 国内渠道版包
                showDomesticBanner(orientation, fromWhere, false);
            }
        }
        return true;
    }

    /**
     * 展示banner
     */
    public boolean showBannerWithFlag(final int orientation, final String fromWhere, boolean showBanner) {
        // Same as showBanner except the flag reaches showDomesticBanner, where true skips the
        // default-banner shortcut; showBanner behaves like this with false.
        if (SwitchUtil.isAdClosed()) {
            return false;
        }
        if (ApkUtil.isInternationalApp()) { // 国际化处理
            if (GooglePlayPurchasesPao.INSTANCE.isAllow()) {
                return false;
            }
            showBannerWithChecks(orientation, fromWhere);
        } else {
            if (ApkUtil.isDomesticChannelInternationalApp()) {
                BBLogUtil.ad("non-chinese do not display banner");
            } else { // 国内渠道版包
                showDomesticBanner(orientation, fromWhere, showBanner);
            }
        }
        return true;
    }

    /**
     * 国内版包显示banner逻辑
     */
    private void showDomesticBanner(final int orientation, final String fromWhere, boolean showbanner) {
        if (!NetUtil.isNetActive()) { // 无网络不展示
            BBLogUtil.ad("show banner error:no network");
            UmAdUtil.recordBannerShowFail("无网络");
            return;
        }
        // Cached type "17" data is parsed; only a parsed item whose type counts as an ad, with the
        // flag false, gets the default banner. Empty data, a JSON syntax error or a non-ad type
        // all take the full gated path.
        String adStr = BBAdSystemPao.getADData("17");
        if (!TextUtils.isEmpty(adStr)) {
            try {
                ADMediaBean item = new Gson().fromJson(adStr, ADMediaBean.class);
                BBLogUtil.e("showDomesticBanner:" + adStr);
                // 是广告且不强制展示banner时，展示默认banner
                if (BusinessAdUtil.isAd(item.getAdType()) && !showbanner) {
                    showDefaultBanner(orientation, fromWhere);
                } else {
                    showBannerWithChecks(orientation, fromWhere);
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                showBannerWithChecks(orientation, fromWhere);
            }
        } else {
            showBannerWithChecks(orientation, fromWhere);
        }
    }

    /**
     * 国内banner接入配置逻辑
     */
    private void prepareBannerList(int orientation) {
        // The guard is set before the work, so this list is prepared only on the first call.
        if (bannerPrepared) {
            return;
        }
        bannerPrepared = true;

        // A null or empty field is replaced by a fresh list that can be added to.
        if (CollectionUtil.isEmpty(bannerList)) {
            bannerList = new ArrayList<>();
        }
        // The head item goes first and shifts the rest back, e.g. two config banners plus a head
        // give three entries, head at index 0.
        if (null != headBannerItem) {
            bannerList.add(0, headBannerItem);
        }

        // The default item is added only when there was neither config data nor a head item.
        if (CollectionUtil.isEmpty(bannerList)) {
            bannerList.add(AdConfigHelper.defaultBannerItem());
        }

        // Size is read once; the loop changes entries but never the list length.
        for (int idx = 0, size = bannerList.size(); idx < size; ++idx) {
            final AdConfigItemBean data = bannerList.get(idx);
            if (data == null) {
                continue;
            }

            data.setOrientation(orientation);

            // The B3 list goes to index 0 whether or not that entry is the head; type 1 is set
            // only when a head item exists, so without one every entry is type 0.
            if (CollectionUtil.isNoEmpty(bannerB3List) && idx == 0) {
                data.setBannerB3ConfigList(bannerB3List);
            }

            if (null != headBannerItem && idx == 0) {
                data.setBannerType(1);
            } else {
                data.setBannerType(0);
            }

        }
    }

    /**
     * 展示开屏广告
     */
    public void showOpenScreen(ViewGroup viewRoot, IShowOpenScreenCallback callback) {
        OpenScreenHelper.getInstance().show(viewRoot, callback);
    }

    /**
     * 初始化回插、激励、原生、banner数据，网络数据为空时使用本地默认数据
     *
     * @param interNum
     * @param interNumCanAdd  回插数量是否来自服务端数据
     * @param interList
     * @param rewardList
     * @param bannerList
     * @param nativeNetList
     */
    private void initAdData(int interNum,
                            boolean interNumCanAdd,
                            List<AdConfigItemBean> interList,
                            List<AdConfigItemBean> rewardList,
                            List<AdConfigItemBean> bannerList,
                            List<AdConfigItemBean> nativeNetList) {
        // Interstitial, rewarded and native lists each fall back to local defaults chosen by the
        // low-age flag when null or empty; the banner list goes to initBannerB with the same
        // default manager.
        DefaultBiapDataManager defaultBiapDataManager = new DefaultBiapDataManager();
        boolean isLowAge = AgeSettingPao.isLowAge();
        BBLogUtil.ad("initAdData isLowAge " + isLowAge + " interNum " + interNum);
        if (interList == null || interList.isEmpty()) {
            interList = defaultBiapDataManager.getDefaultList(isLowAge, "21");
            BBLogUtil.ad("in local " + (interList == null ? "" : new Gson().toJson(interList)));
        } else {
            BBLogUtil.ad("in net " + (interList == null ? "" : new Gson().toJson(interList)));
        }
        // interNum is passed unchanged even when defaults replace the list; in that case
        // interNumCanAdd is false, because only a server list sets it true.
        InterstitialPao.initInterstitialAd(interNum, interList, interNumCanAdd);
        if (rewardList == null || rewardList.isEmpty()) {
            rewardList = defaultBiapDataManager.getDefaultList(isLowAge, "23");
            BBLogUtil.ad("rv local " + (rewardList == null ? "" : new Gson().toJson(rewardList)));
        } else {
            BBLogUtil.ad("rv net " + (rewardList == null ? "" : new Gson().toJson(rewardList)));
        }
        RewardedVideoPao.initRewardedVideoAd(rewardList);
        if (nativeNetList == null || nativeNetList.isEmpty()) {
            nativeNetList = defaultBiapDataManager.getDefaultList(isLowAge, "2");
            BBLogUtil.ad("native local " + (nativeNetList == null ? "" : new Gson().toJson(nativeNetList)));
        } else {
            BBLogUtil.ad("native net " + (nativeNetList == null ? "" : new Gson().toJson(nativeNetList)));
        }
        // The list must be set before loadAdLists so the load uses it.
        GameNativeAdManager.getInstance().setAdList(nativeNetList);
        GameNativeAdManager.getInstance().loadAd();
        initBannerB(bannerList, defaultBiapDataManager);
    }

    /**
     * 配置bannerB模块数据，以便展示；与开关回调的重放互斥，暂存的数据不会错过重放
     */
    private synchronized void initBannerB(List<AdConfigItemBean> bannerList, DefaultBiapDataManager defaultBiapDataManager) {
        // With the banner switch open, the given list, or defaults read with the age flag fixed to
        // false, initializes the banner plugin. With it closed, the list is parked for the switch
        // callbacks to replay under this same lock.
        if (SwitchUtil.isBannerOpen()) {
            List<AdConfigItemBean> homeBanner = bannerList;
            if (homeBanner == null || homeBanner.isEmpty()) {
                if (defaultBiapDataManager == null) {
                    defaultBiapDataManager = new DefaultBiapDataManager();
                }
                homeBanner = defaultBiapDataManager.getDefaultList(false, "17");
                BBLogUtil.ad("ba local " + (homeBanner == null ? "" : new Gson().toJson(homeBanner)));
            } else {
                BBLogUtil.ad("ba net " + (homeBanner == null ? "" : new Gson().toJson(homeBanner)));
            }
            BannerManagerPao.INSTANCE.initAd(homeBanner);
        } else {
            BBLogUtil.ad("ba switch off" + (bannerList == null ? "" : new Gson().toJson(bannerList)));
            // Overwrites any list parked earlier; a parked null is skipped by the replay, and a
            // replay made while the switch is still closed just parks the list again.
            this.bannerBList = bannerList;
        }
    }
}
