/*
 * Runs AdManager's banner against the StubServer, started once for the class: first on the
 * launcher MainActivity, then through the checks showBanner makes before requesting. Request
 * counts come from BBAd lines carrying a page label, so each page's polls are counted apart.
 * waitUntil and settle give the app's background requests real time while the main looper runs.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import static com.jalnoren.TestSupport.countLogs;
import static com.jalnoren.TestSupport.settle;
import static com.jalnoren.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnoren.app.App;
import com.jalnoren.app.MainActivity;
import com.jalnoren.base.BaseBanner;
import com.jalnoren.plugin.admanager.R;
import com.jalnoren.plugin.admanager.helper.MediaHelper;
import com.jalnoren.plugin.admanager.manager.AdManager;
import com.jalnoren.plugins.pao.AccountPao;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

/** AdManager's banner: the launcher's polling banner with its B3 banner, and the checks before showing one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // AdManager prepares its banner list once: the launcher first
public class BannerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The label text must match the logged format exactly, spaces included.
     */
    static int requests(String page) {
        return countLogs("BBAd", "Basis     页面：" + page);
    }

    @Test
    public void mainActivityPollsItsBannerWithB3() throws InterruptedException {
        // Waits up to ten seconds of real time for the server's B3 config to be parsed before the
        // activity is built.
        waitUntil(() -> countLogs("BBAd", "parseBannerB3Success") > 0);
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1);
        ViewGroup content = act.findViewById(R.id.admanager_fl_content);
        View root = (View) content.getParent(), b3 = act.findViewById(R.id.admanager_fl_native);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(content.getChildAt(0) instanceof BaseBanner);
        // the head banner (bannerType 1): the screen's width, a banner's height, at the bottom with B3 just above it
        View head = content.getChildAt(0), decor = act.getWindow().getDecorView();
        int[] headAt = new int[2], b3At = new int[2];
        head.getLocationInWindow(headAt);
        b3.getLocationInWindow(b3At);
        // Four pairs are compared at once: head width to decor width, head height to 50 dip, head
        // bottom to decor bottom, and B3 bottom to head top.
        assertEquals(Arrays.asList(decor.getWidth(), UIUtil.dip2Px(50), decor.getHeight(), headAt[1]),
                Arrays.asList(head.getWidth(), head.getHeight(), headAt[1] + head.getHeight(), b3At[1] + b3.getHeight()));
        assertEquals(View.VISIBLE, b3.getVisibility());
        assertEquals("GDT Native", ((TextView) b3.findViewById(R.id.admanager_tv_title)).getText().toString());
        assertEquals(1, requests("MainActivity"));
        // After settle's one second and 28 s more the count is still one; stepping one task at a
        // time then stops just as the second request fires.
        idle(28);
        assertEquals(1, requests("MainActivity"));
        while (requests("MainActivity") < 2) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // hidden while the next one loads: it stays hidden and polling waits until shown again
        AdManager.getInstance().hideBanner("MainActivity");
        // After 60 s hidden, the root stays GONE and no third request is made.
        idle(60);
        assertEquals(View.GONE, root.getVisibility());
        AdManager.getInstance().showBanner(0, "MainActivity");
        idle(1);
        assertEquals(View.VISIBLE, root.getVisibility());
        // Showing again makes the root visible without an immediate request; the third request
        // comes 30 s later.
        assertEquals(2, requests("MainActivity"));
        idle(30);
        assertEquals(3, requests("MainActivity"));
        // Closing detaches the root from its parent and ends polling: there are still three
        // requests after 60 s.
        AdManager.getInstance().closeBanner("MainActivity");
        idle(60);
        assertNull(root.getParent());
        assertEquals(3, requests("MainActivity"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showBannerChecksRefuseWithTheirReason() throws Exception {
        // after this start's switch (the "17" media of an earlier test may still be there)
        waitUntil(() -> countLogs("BBLog", "requestAdList type = :17") > 0 && MediaHelper.getInstance().getMedia("17") != null);
        Robolectric.buildActivity(Activity.class).setup();
        AdManager ad = AdManager.getInstance();
        // Each refusing condition is set alone and undone before the next: paid account, WiFi-only
        // ads on a mobile network, banner switch off.
        AccountPao.setPaid(true);
        ad.showBanner(0, "P1");
        AccountPao.setPaid(false);
        SpUtil.putString("ad_net", "1"); // WiFi only, on a mobile network
        ad.showBanner(0, "P2");
        SpUtil.putString("ad_net", "0");
        SpUtil.putString("ad_banner", "0");
        ad.showBanner(0, "P3");
        // With the switch still off, this flag lets P4 go on and request, so P4 is counted below.
        App.METADATA.putBoolean("NO_BANNER_STATE", true);
        ad.showBanner(0, "P4");
        // the "17" media is an ad: the default banner, unless the flag forces the list
        Field media = MediaHelper.class.getDeclaredField("mediaByType");
        media.setAccessible(true);
        ((Map<String, String>) media.get(MediaHelper.getInstance())).put("17", "{\"adType\":\"1\"}");
        ad.showBanner(0, "P5");
        ad.showBannerWithFlag(0, "P6", true);
        idle(1);
        // Three refusals are logged once each with their reason; three onRequest lines in all come
        // from P4, P5's default banner and P6.
        for (String reason : new String[]{"已付费", "网络不匹配", "开关关闭"}) {
            assertEquals(1, countLogs("UmengAnalytics", "ad_banner_show_fail|" + reason));
        }
        assertEquals(3, countLogs("BBAd", "banner onRequest:"));
        assertEquals(1, countLogs("BBAd", "BB_Default_Basis     页面：P5"));
        assertEquals(2, requests("P4") + requests("P6"));
    }
}
