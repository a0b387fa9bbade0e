/*
 * Robolectric tests of AdManager and its helpers in a landscape zh-CN setup, all run against the
 * StubServer started once for the class. Every test first calls started() so the app's own
 * start-up requests are finished. It then drives the AdManager singleton,
 * DomesticInterstitialHelper or the plugin registry, and checks counted log lines, SpUtil values
 * and the Pao classes' static lists. Network and host are switched through the shadow
 * ConnectivityManager and App.METADATA's API_HOST, and posted tasks and timers run only when the
 * main looper is idled.
 */
package com.jalnoren.plugin.admanager.manager;

import static com.jalnoren.TestSupport.countLogs;
import static com.jalnoren.TestSupport.serve;
import static com.jalnoren.TestSupport.settle;
import static com.jalnoren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;
import com.jalnoren.plugin.admanager.helper.DomesticInterstitialHelper;
import com.jalnoren.plugin.admanager.helper.ShutdownAdHelper;
import com.jalnoren.plugin.admanager.helper.VideoPatchHelper;
import com.jalnoren.plugins.interfaces.IDomesticInterstitial;
import com.jalnoren.plugins.interfaces.IOpenScreen;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.plugins.pao.BBAdSystemPao;
import com.jalnoren.plugins.pao.BannerManagerPao;
import com.jalnoren.plugins.pao.InterstitialPao;
import com.jalnoren.plugins.pao.RewardedVideoPao;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.PluginUtil;
import com.jalnoren.utils.SpUtil;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class AdManagerTest {
    /**
     * Start of the AiolosAnalytics entry that is counted for each interstitial shown; the
     * advertiser name follows it, as in SHOW_EVENT + "VIVO".
     */
    private static final String SHOW_EVENT = "e3c97b40-ab3f-48e8-a3a4-f0b64f752c66|";
    private final AdManager am = AdManager.getInstance();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void unpaid() {
        // openScreenRefusedBySwitchNetworkRuleNetworkOrPayment leaves paid set to true, which
        // refuses the open screen; resetting it here keeps that out of later tests.
        AccountPao.setPaid(false);
    }

    /** The App's start has had the switch (then the ten media types) and the config answered. */
    private static void started() throws InterruptedException {
        // The counts are exact, so call this before the test makes requests of its own: an
        // eleventh media request would keep the condition false until waitUntil gives up.
        assertTrue(waitUntil(() -> countLogs("StubServer", "GET /ad/media/") == 10
                && countLogs("BBAd", "parseBannerB3Success") == 1));
    }

    /** The switch answered the international start n times, which then asked the media of its last type. */
    private static boolean switchAnswered(int n) {
        // Counts all logs kept so far, so successive inits need a rising n, as with the 1, 2 and 3
        // in biapFallsBackToLocalDefaults.
        return countLogs("BBLog", "requestAdList type = :19") == n;
    }

    private static ShadowConnectivityManager net() {
        return shadowOf((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String unit(List<AdConfigItemBean> list) {
        // Null for a null or empty list, so assertEquals reports a missing config instead of
        // throwing.
        return list == null || list.isEmpty() ? null : list.get(0).getAdUnitId();
    }

    private static String nativeAd() {
        // The response comes from BannerPresenter, whose getMaterialId is the config's adUnitId,
        // so this names the chosen native config, e.g. gdt_native_net_01.
        return GameNativeAdManager.getInstance().getResponse() == null ? null
                : GameNativeAdManager.getInstance().getResponse().getMaterialId();
    }

    /** An interface whose calls are recorded by name; a plugin's preload goes to onPreload. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, List<String> calls, Consumer<IPreloadOpenScreenCallback> onPreload) {
        // Appends each call's method name in order. Boolean methods answer false and all others
        // answer null, so only methods returning void, boolean or an object are usable. onPreload
        // receives the second argument and may be null when preloadOpenScreen is never called.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName());
            if (m.getName().equals("preloadOpenScreen")) {
                onPreload.accept((IPreloadOpenScreenCallback) a[1]);
            }
            return m.getReturnType() == boolean.class ? false : null;
        });
    }

    @Test
    public void domesticStartSavesSwitchAndHandsOnConfigAndMedia() throws Exception {
        started();
        assertTrue(waitUntil(() -> "gdt_patch_01".equals(unit(VideoPatchHelper.getConfig()))
                && BBAdSystemPao.getADData("17").contains("Home banner")));
        // isOpenScreenAvailable reads this key, as setting it to "0" in
        // openScreenRefusedBySwitchNetworkRuleNetworkOrPayment shows.
        assertEquals("1", SpUtil.getString("thirdad_startup_state", null));
        assertEquals("tt_shutdown_01", unit(ShutdownAdHelper.getConfig()));
        assertEquals(1, countLogs("UmengAnalytics", "ad_banner_config_result|3"));
    }

    @Test
    public void domesticStartWithoutNetworkOrServer() throws Exception {
        started();
        // Kept so the mobile network that Robolectric reports can be restored after the no-network
        // case.
        NetworkInfo mobile = ((ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        ShadowLog.clear();
        net().setActiveNetworkInfo(null);
        // Without an active network, init logs NoNet and sends nothing: no path containing /ad/
        // reaches the server.
        am.init();
        settle(1);
        assertEquals(1, countLogs("UmengAnalytics", "ad_config_result|NoNet"));
        assertEquals(0, countLogs("StubServer", "/ad/"));

        net().setActiveNetworkInfo(mobile);
        // Port 1 on loopback is expected to have no listener, so the config request fails. The
        // result carries a detail after RequestFail_, and the start still goes on to requestAdList
        // type 28.
        App.METADATA.putString("API_HOST", "http://127.0.0.1:1");
        am.init();
        assertTrue(waitUntil(() -> countLogs("UmengAnalytics", "ad_config_result|RequestFail_") == 1
                && countLogs("BBLog", "requestAdList type = :28") == 1));
    }

    @Test
    public void switchDecidesWhichMediaTypesAreAsked() throws Exception {
        started();
        ShadowLog.clear();
        SpUtil.putString("ad_type_17", "0");
        am.requestAdList("17");
        SpUtil.remove("ad_type_2"); // no saved switch: open
        am.requestAdList("2");
        // ad_closed "1" stops type 1's request and also refuses both the open screen and the
        // banner.
        SpUtil.putString("ad_closed", "1");
        am.requestAdList("1");
        assertFalse(am.isOpenScreenAvailable());
        assertFalse(am.showBanner(0, "MainActivity"));
        assertTrue(waitUntil(() -> countLogs("StubServer", "GET /ad/media/2") == 1));
        // The prefix matches every type, so a total of 1 proves that only type 2, which has no
        // saved switch, was asked.
        assertEquals(1, countLogs("StubServer", "GET /ad/media/"));
    }

    @Test
    public void internationalStartHandsOnBiapLists() throws Exception {
        started();
        BannerManagerPao.INSTANCE.setList(null);
        App.METADATA.putBoolean("IS_INTERNATIONAL", true);
        am.init();
        // Twelve requests: the ten counted by started() plus two from this international start.
        assertTrue(waitUntil(() -> BannerManagerPao.INSTANCE.getList() != null
                && "gdt_native_net_01".equals(nativeAd()) && countLogs("StubServer", "GET /ad/media/") == 12));
        // num is 2 with the server's lists; the fallback cases in biapFallsBackToLocalDefaults
        // give -2, 0 and -1.
        assertEquals(2, InterstitialPao.num);
        assertTrue(InterstitialPao.canAdd);
        assertEquals("vivo_inter_net_01", unit(InterstitialPao.list));
        assertEquals("gdt_reward_net_01", unit(RewardedVideoPao.list));
        assertEquals("gdt_native_banner_net_01", unit(BannerManagerPao.INSTANCE.getList()));
    }

    @Test
    public void biapFallsBackToLocalDefaults() throws Exception {
        started();
        // A one-element array, so the helper server's reply can be swapped between inits.
        String[] body = {""};
        HttpServer server = serve(body);
        App.METADATA.putBoolean("IS_INTERNATIONAL", true);
        // failed request, low age: the low-age defaults, but the banner's are always the normal ones
        App.METADATA.putString("API_HOST", "http://127.0.0.1:1");
        SpUtil.putString("AGE_IS_LOW", "1");
        BannerManagerPao.INSTANCE.setList(null);
        am.init();
        assertTrue(waitUntil(() -> BannerManagerPao.INSTANCE.getList() != null
                && "baidu_native_low_01".equals(nativeAd()) && switchAnswered(1)));
        assertEquals(-2, InterstitialPao.num);
        assertFalse(InterstitialPao.canAdd);
        assertEquals("vivo_inter_low_01", unit(InterstitialPao.list));
        assertEquals("tt_reward_low_01", unit(RewardedVideoPao.list));
        assertEquals("gdt_native_banner_local_01", unit(BannerManagerPao.INSTANCE.getList()));

        // an empty list: only that list falls back
        SpUtil.remove("AGE_IS_LOW");
        App.METADATA.putString("API_HOST", "http://127.0.0.1:" + server.getAddress().getPort());
        // Key 21 has an empty list and key 23 has one entry. The interstitial list falls back to
        // its local default with num 0, while the rewarded list takes r.
        body[0] = "{\"status\":\"1\",\"data\":[{\"21\":[],\"23\":[{\"adUnitId\":\"r\"}]}]}";
        BannerManagerPao.INSTANCE.setList(null);
        am.init();
        assertTrue(waitUntil(() -> BannerManagerPao.INSTANCE.getList() != null && switchAnswered(2)));
        assertEquals(0, InterstitialPao.num);
        assertEquals("vivo_inter_local_01", unit(InterstitialPao.list));
        assertEquals("r", unit(RewardedVideoPao.list));

        // another status
        body[0] = "{\"status\":\"0\"}";
        BannerManagerPao.INSTANCE.setList(null);
        am.init();
        assertTrue(waitUntil(() -> BannerManagerPao.INSTANCE.getList() != null && switchAnswered(3)));
        assertEquals(-1, InterstitialPao.num);
        assertEquals("gdt_reward_local_01", unit(RewardedVideoPao.list));
        server.stop(0);
    }

    @Test
    public void openScreenShowsInContainerAndPassesCallbacksOn() throws Exception {
        started();
        assertTrue(waitUntil(am::isOpenScreenAvailable));
        FrameLayout container = new FrameLayout(App.get());
        List<String> calls = new ArrayList<>();
        am.showOpenScreen(container, fake(IShowOpenScreenCallback.class, calls, null));
        shadowOf(Looper.getMainLooper()).idle();
        // The show put the ad view first in the container. A click on it yields onClick, then
        // onDismissed, which empties the container and uses the ad up.
        container.getChildAt(0).performClick();
        assertEquals(Arrays.asList("onRequest", "onCreate", "onAdLoaded", "onClick", "onDismissed"), calls);
        assertEquals(0, container.getChildCount());
        assertFalse(am.isOpenScreenAvailable());
    }

    @Test
    public void emptyOpenScreenListShowsTheDefault() throws Exception {
        started();
        HttpServer server = serve(new String[]{"{\"status\":\"1\",\"data\":[{\"openScreen\":[]}]}"});
        am.init();
        // An empty openScreen list is reported as NoData, yet an open screen still becomes
        // available, logged with status true for advertiser BB.
        assertTrue(waitUntil(() -> countLogs("UmengAnalytics", "ad_config_result|NoData") == 1));
        assertTrue(waitUntil(am::isOpenScreenAvailable));
        assertTrue(countLogs("BBAd", "状态：true  广告商：BB") > 0);
        server.stop(0);
    }

    @Test
    public void openScreenMovesOnAfterPluginErrorOrTimeout() throws Exception {
        started();
        assertTrue(waitUntil(am::isOpenScreenAvailable));
        am.showOpenScreen(new FrameLayout(App.get()), fake(IShowOpenScreenCallback.class, new ArrayList<>(), null));
        // back at the first entry (GDT), then TT, then SPLASH (SplashAdManager)
        List<String> calls = new ArrayList<>();
        // GDT's preload fails at once; TT's only reports a request, so only a timeout ends its
        // turn.
        PluginUtil.INSTANCE.registerPlugin("GDT", fake(IOpenScreen.class, calls, cb -> cb.onError("gdt", "boom")));
        PluginUtil.INSTANCE.registerPlugin("TT", fake(IOpenScreen.class, calls, cb -> cb.onRequest("tt")));
        am.showOpenScreenIfReady();
        // Nothing is ready right after the chain starts; four seconds later, TT has timed out and
        // the next entry is ready.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(am.isOpenScreenAvailable());
        idleFor(4);
        assertTrue(am.isOpenScreenAvailable());
        // Each plugin was preloaded once, GDT first, and isOpenScreenReady was asked once and
        // answered false by the proxy.
        assertEquals(Arrays.asList("preloadOpenScreen", "preloadOpenScreen", "isOpenScreenReady"), calls);
        assertEquals(1, countLogs("AiolosAnalysisManager", "open_screen_fill_state|失败|gdt"));
        assertEquals(1, countLogs("AiolosAnalysisManager", "open_screen_fill_state|waterfall超时|tt"));
    }

    @Test
    public void openScreenRefusedBySwitchNetworkRuleNetworkOrPayment() throws Exception {
        started();
        assertTrue(waitUntil(am::isOpenScreenAvailable));
        SpUtil.putString("thirdad_startup_state", "0");
        assertFalse(am.isOpenScreenAvailable());
        SpUtil.putString("thirdad_startup_state", "1");
        SpUtil.putString("ad_net", "1"); // WiFi only; Robolectric's network is mobile
        assertFalse(am.isOpenScreenAvailable());
        net().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(am.isOpenScreenAvailable());
        net().setActiveNetworkInfo(null);
        assertFalse(am.isOpenScreenAvailable());
        // Each refusal reason is logged exactly once: SwitchOff, NetNoMatch for mobile under the
        // WiFi rule, and NoNet without a network.
        assertEquals(1, countLogs("UmengAnalytics", "_5|SwitchOff"));
        assertEquals(1, countLogs("UmengAnalytics", "_5|NetNoMatch"));
        assertEquals(1, countLogs("UmengAnalytics", "_5|NoNet"));
        SpUtil.putString("ad_net", "0");
        net().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The switch is on, any network is allowed and mobile is connected, so the paid flag alone
        // refuses.
        AccountPao.setPaid(true);
        assertFalse(am.isOpenScreenAvailable());
    }

    @Test
    public void interstitialShowsOncePerInterval() throws Exception {
        started();
        assertTrue(waitUntil(DomesticInterstitialHelper::hasReadyAd));
        DomesticInterstitialHelper.showInterstitial("game");
        idleFor(3); // shown, closed by the stand-in after 3 s, the next one preloaded
        assertEquals(1, countLogs("AiolosAnalytics", SHOW_EVENT + "VIVO"));
        assertEquals(2, countLogs("AiolosAnalytics", "33cbd837-3bc9-4db7-bd38-c694d4d7db72|VIVO"));
        // Inside the interval no ad counts as ready, and a second show one second later adds no
        // show event.
        assertFalse(DomesticInterstitialHelper.hasReadyAd());
        DomesticInterstitialHelper.showInterstitial("game");
        idleFor(1);
        assertEquals(1, countLogs("AiolosAnalytics", SHOW_EVENT + "VIVO"));
    }

    @Test
    public void interstitialTakesFirstConfigItsPluginAccepts() throws Exception {
        started();
        assertTrue(waitUntil(DomesticInterstitialHelper::hasReadyAd)); // the start's own selection is done
        // Every boolean method of this GDT proxy answers false.
        PluginUtil.INSTANCE.registerPlugin("GDT", fake(IDomesticInterstitial.class,
                new ArrayList<>(), null));
        // The third config is built with Gson so that it carries an adUnitId; the ad shown from
        // this selection must be logged under TT.
        DomesticInterstitialHelper.selectAndPreload(Arrays.asList(new AdConfigItemBean("5", "2"),
                new AdConfigItemBean("1", "2"), new Gson().fromJson("{\"advertiserType\":\"3\",\"adUnitId\":\"t\"}",
                        AdConfigItemBean.class)));
        assertTrue(waitUntil(DomesticInterstitialHelper::hasReadyAd));
        DomesticInterstitialHelper.showInterstitial("game");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, countLogs("AiolosAnalytics", SHOW_EVENT + "TT"));
    }

    @Test
    @Config(qualifiers = "zh-rCN-port")
    public void noInterstitialInPortrait() throws Exception {
        started();
        // A second of settling gives the start time to select; in portrait, no interstitial
        // becomes ready.
        settle(1);
        assertFalse(DomesticInterstitialHelper.hasReadyAd());
    }
}
