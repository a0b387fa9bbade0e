/*
 * Exercises the banner ad rules through BannerHelper.showBanners, BaseBannerBView subclasses,
 * BannerItem and PreventBannerManger, with configs parsed by Gson from single-quoted JSON. Idling
 * the main looper moves polling, blacklist expiry and exposure timeouts, while the hooked
 * TestScheduler carries the B3 timeout and IO work runs inline. Outcomes are read as log line
 * counts and container visibility.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import static com.jalnoren.TestSupport.countLogs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalnoren.ad.NativeAdListener;
import com.jalnoren.ad.NativeAdResponse;
import com.jalnoren.base.BaseBannerBView;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.helper.BannerHelper;
import com.jalnoren.utils.UIUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;

/** Banner rules with BannerHelper given configs: GDT/TT without an ad unit id fail, BAIDU loads. */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {
    /**
     * A is advertiser 1 with no adUnitId, B is advertiser 2 with unit b, and Y is a complete
     * advertiser-2 format-3 entry. B3 is a bannerB3ConfigList tail pairing a unit-less format-3
     * entry with Y. A and B stay unclosed so that B3 or a brace finishes them.
     */
    static final String A = "{'advertiserType':'1','adFormat':'1'", B = "{'advertiserType':'2','adFormat':'1','adUnitId':'b'",
            Y = "{'advertiserType':'2','adFormat':'3','adUnitId':'y'}",
            B3 = ",'bannerB3ConfigList':[{'advertiserType':'1','adFormat':'3'}," + Y + "]}";
    /**
     * JUnit makes a new instance per test, so each test hooks a fresh scheduler starting at time
     * zero.
     */
    final TestScheduler scheduler = new TestScheduler();

    static List<AdConfigItemBean> list(String json) {
        return new Gson().fromJson(json, new TypeToken<List<AdConfigItemBean>>() {}.getType());
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Log lines holding the text, under the log and analytics tags. */
    static int logs(String text) {
        // A text logged under more than one of these tags counts once per tag.
        return countLogs("BBAd", text) + countLogs("UmengAnalytics", text) + countLogs("AiolosAnalysisManager", text);
    }

    @Before
    public void hookSchedulers() {
        RxJavaHooks.setOnComputationScheduler(s -> scheduler); // B3's 10 s timeout, subscribed at once
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
    }

    ActivityController<Activity> start(String page, String json) {
        // The activity is resumed but not yet visible; tests call visible() when exposure should
        // count.
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).create().start().resume();
        BannerHelper.getInstance().showBanners(list(json), 0, page);
        return c;
    }

    static void click(Activity act, int id) {
        ((ViewGroup) act.findViewById(id)).getChildAt(0).performClick();
    }

    @Test
    public void reportsOnAWebViewPage() {
        Activity act = start("WebViewActivity", "[" + A + B3 + "," + B + "}]").visible().get();
        // One second lets the first request round finish before the clicks.
        idle(1);
        click(act, R.id.admanager_fl_content);
        click(act, R.id.admanager_fl_native);
        String[][] expected = {{"0cdcfa1a-07f3-46e5-8f5a-3049a809ef39|GDT_Banner_Basis", "1"},
                {"banner_fill_state|失败|GDT_Banner_Basis", "1"}, {"ad_banner_error|GDT_Banner_Basis|no ad unit id", "1"},
                {"Z62C48BA3_F5CA_BF6D_3BBE_B174884A5F93|BAIDU_", "2"}, {"46dc6b94-3c90-4ceb-b801-d4066171a324|BAIDU_", "2"},
                {"c739207825eb4dc19463f5a2008a1fc5|GDT_Native_BannerB3", "2"},
                {"e8eb0cbddd834d24b56f55bcc3788273|GDT_Native_BannerB3|no ad unit id", "2"},
                {"02e47f8cce6f48cfb19ab98f1c46d538|BAIDU_Native_BannerB3", "2"}, {"49186dd119ff44668fd9300988dd95db|BAIDU_", "4"},
                {"e3843365-62ca-44e5-a2f7-56c1efacabde|Banner", "2"}, {"457820ae-0a37-4df5-ba2e-9449b5a60968|Banner", "2"}};
        for (String[] e : expected) {
            assertEquals(e[0], Integer.parseInt(e[1]), logs(e[0]));
        }
        // a BannerB2 view on this page adds the campaign events
        BaseBannerBView b2 = new BaseBannerBView(act) {
            public String getPositionStr() {
                return "BannerB2";
            }

            public ViewGroup drawView(NativeAdResponse response, AdConfigItemBean config) {
                return new FrameLayout(act);
            }
        };
        b2.setActivityName("WebViewActivity");
        // Loads Y alone, and the listener draws the view as soon as it loads.
        b2.loadAd(list("[" + Y + "]"), new BaseBannerCallback(new HashMap<>(), ""), new NativeAdListener() {
            public View getAdView() {
                return b2;
            }

            public void onAdLoad(List<? extends NativeAdResponse> list) {
                b2.draw();
            }

            public void onAdClick() {
            }

            public void onAdLoadFail(String msg) {
            }
        });
        idle(1);
        b2.performClick();
        assertEquals(2, countLogs("UmengAnalytics", "|Banner2"));
        assertEquals(2, countLogs("AiolosAnalytics", "|Banner2"));
    }

    @Test
    public void blacklistSkipsAConfigUntilItsTimeIsOver() {
        Activity act = start("P", "[" + A + B3 + "," + B + "}]").visible().get();
        idle(91); // four polls: GDT's banner and B3 fail four times, the fourth request blacklists them
        assertEquals(1, logs("banner 拉黑：GDT_Banner_Basis  原因：请求无曝光"));
        assertEquals(1, logs("banner 拉黑：GDT_Native_BannerB3"));
        // Four clicks on the shown B3 ad blacklist it for clicking, just as four failed requests
        // blacklisted the others.
        for (int i = 0; i < 4; i++) {
            click(act, R.id.admanager_fl_native);
        }
        assertEquals(1, logs("banner 拉黑：BAIDU_Native_BannerB3  原因：点击"));
        // Over the next 30 s the GDT request count stays at four, and with both B3 entries
        // blacklisted the B3 container is hidden.
        idle(30);
        assertEquals(4, logs("banner onRequest:GDT_Banner_Basis"));
        assertEquals(View.GONE, act.findViewById(R.id.admanager_fl_native).getVisibility());
        idle(510); // blacklisted for ten minutes
        // About 631 s have passed, so the blacklist set near the 90 s mark still holds. After 90 s
        // more, at 721 s, it has expired, and requests and the B3 container return.
        assertEquals(4, logs("banner onRequest:GDT_Banner_Basis"));
        idle(90);
        assertTrue(logs("banner onRequest:GDT_Banner_Basis") > 4);
        assertEquals(View.VISIBLE, act.findViewById(R.id.admanager_fl_native).getVisibility());
    }

    @Test
    public void anExpiredBlacklistReachesEveryPage() {
        // Two pages, each holding its own parsed copy of one config.
        BannerItem[] pages = {new BannerItem(), new BannerItem()};
        for (BannerItem page : pages) {
            page.primaryConfigs = list("[" + A + "}]");
            page.collectAllConfigs();
        }
        // Four request checks in the shared manager bring the config to its blacklist point.
        for (int i = 0; i < 4; i++) {
            PreventBannerManger.getInstance().isBlockedOnRequest("GDT", pages[0].primaryConfigs.get(0));
        }
        // Page 1's copy is flagged as well, though the checks only used page 0's, so the shared
        // manager's record decides.
        pages[0].markBlacklisted();
        pages[1].markBlacklisted();
        assertTrue(pages[1].primaryConfigs.get(0).localIsInBlack);
        idle(600);
        pages[0].removeFromBlacklist(); // the first page to poll after the blacklist time
        // The second page must clear its flag too, even though the first page already handled the
        // expiry.
        pages[1].removeFromBlacklist();
        assertFalse(pages[0].primaryConfigs.get(0).localIsInBlack || pages[1].primaryConfigs.get(0).localIsInBlack);
    }

    @Test
    public void aLateAnswerLeavesTheNextTimeoutToTheMainThread() throws Exception {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // end[0] holds the outcome and end[1] the thread onAdLoadFail ran on.
        String[] end = new String[2];
        BaseBannerBView b3 = new NativeBannerB3View(act);
        b3.loadAd(list("[" + Y + "," + Y + "]"), new BaseBannerCallback(new HashMap<>(), ""), new NativeAdListener() {
            public View getAdView() {
                return b3;
            }

            public void onAdLoad(List<? extends NativeAdResponse> list) {
                end[0] = "loaded";
            }

            public void onAdClick() {
            }

            public void onAdLoadFail(String msg) {
                end[0] = msg;
                end[1] = Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other";
            }
        });
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS); // the first source times out, the second is asked
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first source answers late
        // Reading the static field works because something has already posted through UIUtil;
        // clearing it drops every pending main-thread message.
        Field handler = UIUtil.class.getDeclaredField("handler"); // the second source never answers
        handler.setAccessible(true);
        ((Handler) handler.get(null)).removeCallbacksAndMessages(null);
        Thread timer = new Thread(() -> scheduler.advanceTimeBy(10, TimeUnit.SECONDS)); // the timer's own thread
        timer.start();
        timer.join();
        idle(1);
        // The load ends in out of range after the second timeout, and the failure is delivered on
        // the main thread.
        assertArrayEquals(new String[]{"out of range", "main"}, end);
    }

    @Test
    public void timeoutsStaleIdsAndThreePasses() {
        // not visible: BAIDU loads but is not exposed within 10 s, GDT fails
        ActivityController<Activity> c = start("T", "[" + B + B3 + "," + A + "}]");
        // Ten seconds unseen: one BAIDU timeout error and one GDT request are logged.
        idle(10);
        assertEquals(1, logs("ad_banner_error|BAIDU_Banner_Basis|timeout"));
        assertEquals(1, logs("banner onRequest:GDT_Banner_Basis"));
        // shown now, its exposure is stale: the layout stays hidden
        c.visible();
        idle(1);
        View root = (View) c.get().findViewById(R.id.admanager_fl_content).getParent();
        assertEquals(View.GONE, root.getVisibility());
        // next poll: BAIDU shows; the B3 queue ends with BAIDU timing out, hiding its container
        idle(28);
        // Steps one task at a time until the B3 queue logs its BAIDU request, then moves the
        // TestScheduler 10 s so that this request times out.
        while (logs("子广告request: BAIDU_Native") == 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        scheduler.advanceTimeBy(10, TimeUnit.SECONDS);
        idle(1);
        // The main banner is shown, the B3 container is hidden, and no B3 exposure was ever
        // logged.
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.GONE, c.get().findViewById(R.id.admanager_fl_native).getVisibility());
        assertEquals(0, logs("子广告exposure"));
        // three passes with nothing shown, then no more
        BannerHelper.getInstance().showBanners(list("[{'advertiserType':'3','adFormat':'1'}]"), 0, "Q");
        // 200 s leaves room for more passes, yet only three requests are made.
        idle(200);
        assertEquals(3, logs("banner onRequest:TT_Banner_Basis"));
        assertEquals(1, logs("ad_banner_show_fail|全部失败"));
        assertEquals(0, logs("ad_banner_error||")); // no timeout left behind
    }
}
