/*
 * Robolectric tests of DinosaurCampaignManager's timed reward. Foreground run time is counted from
 * a logged timer start. A goBackToHomePage event after enough of it logs a request, which, when
 * accepted, starts ShowHammerActivity over MainActivity. The tests read the manager's own log
 * lines through TAG, advance the main looper's clock with idle, and feed user info from StubServer
 * or a local server via DinosaurCampaignRequestHelper. launch borrows CampaignMangerTest.listOf
 * for the list and images, then clears the server's record of the user before building
 * MainActivity.
 */
package com.jalnoren.plugin.magicview.campaign;

import static com.jalnoren.TestSupport.countLogs;
import static com.jalnoren.TestSupport.serve;
import static com.jalnoren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.jalnoren.app.App;
import com.jalnoren.app.MainActivity;
import com.jalnoren.plugin.magicview.campaign.activity.ShowHammerActivity;
import com.jalnoren.plugin.magicview.campaign.helper.DinosaurCampaignRequestHelper;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManger;
import com.jalnoren.plugin.magicview.campaign.manager.DinosaurCampaignManager;
import com.jalnoren.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/** Methods run in name order: initCampaign works once a process, in the first, which starts the server. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DinosaurCampaignTest {
    static final String TAG = DinosaurCampaignManager.logTag;
    static final DinosaurCampaignManager DM = DinosaurCampaignManager.getInstance();

    /** Group userA's list and images, the server's user cleared, then the launcher activity. */
    static ActivityController<MainActivity> launch() throws InterruptedException {
        assertEquals("145", CampaignMangerTest.listOf("userA").getId());
        DinosaurCampaignRequestHelper.clearUserInfo();
        // Waits for the log saying the clear-data request succeeded, so later user-info fetches
        // start from a cleared record.
        assertTrue(waitUntil(() -> countLogs(TAG, "清除数据请求成功") > 0));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static boolean timerStarts(int times) throws InterruptedException {
        // An exact count of timer-start logs, so pass the running total the test expects.
        return waitUntil(() -> countLogs(TAG, "开启计时") == times);
    }

    static int requests() {
        // Counts the logs saying the duration condition is met and a request is sent.
        return countLogs(TAG, "满足时长条件要请求");
    }

    @Test
    public void a_hammerOnTheLauncher() throws Exception {
        // the start found no server: the campaign list answers only after the launcher's first frame
        assertTrue(waitUntil(() -> countLogs("AiolosAnalytics", "D56A8E819F0AAC017AFC2173F63A0C98") == 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The same StubServer.start as CampaignMangerTest, run only after the launcher is up.
        CampaignMangerTest.startServer();
        SpUtil.putString("abtest_cd4172fe91de42b5178a6db7a2198fcf_campaign", "userA");
        CampaignManger.getInstance().requestCampaigns();
        assertTrue(timerStarts(1));
        assertEquals(2, ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildCount());
        // 180 s of foreground time is enough for goBackToHomePage to request a hammer; the timer
        // then starts again.
        idle(180);
        DM.onGamePageEvent("goBackToHomePage");
        assertTrue(timerStarts(2));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShowHammerActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity hammer = Robolectric.buildActivity(ShowHammerActivity.class, started.intent).setup().get();
        View art = ((ViewGroup) ((ViewGroup) hammer.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        int[] at = new int[2];
        art.getLocationOnScreen(at);
        // The art's centre must lie within 1 px of the manager's screen centre.
        assertEquals(DM.getScreenCenterX(), at[0] + art.getWidth() / 2, 1);
        assertEquals(DM.getScreenCenterY(), at[1] + art.getHeight() / 2, 1);
        // whole, over the launcher: a translucent window with no title bar
        Rect shown = new Rect();
        art.getGlobalVisibleRect(shown);
        assertEquals(art.getWidth() + "x" + art.getHeight(), shown.width() + "x" + shown.height());
        TypedValue translucent = new TypedValue();
        hammer.getTheme().resolveAttribute(android.R.attr.windowIsTranslucent, translucent, true);
        assertTrue(translucent.data != 0 && hammer.getActionBar() == null);
        // Two seconds later, the activity finishes itself and returns RESULT_OK to the launcher.
        idle(2);
        assertTrue(hammer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(hammer).getResultCode());
    }

    @Test
    public void b_foregroundTimeAndTheDurationLimit() throws Exception {
        ActivityController<MainActivity> main = launch();
        DinosaurCampaignRequestHelper.fetchUserInfo(false);
        assertTrue(timerStarts(1));
        idle(100);
        main.pause().stop();
        // The 200 s with the activity stopped are not counted as run time.
        idle(200);
        main.start().resume();
        DM.onGamePageEvent("goBackToHomePage");
        idle(80);
        // At goBackToHomePage only the 100 s before the stop had run, so there is no request.
        assertEquals(0, requests());
        DM.onGamePageEvent("onHomePageResume");
        assertTrue(timerStarts(2));
        idle(180);
        DM.onGamePageEvent("goBackToHomePage");
        // the second hammer reaches the duration limit (2): no more run time
        assertTrue(waitUntil(() -> countLogs(TAG, "锤子数量获取已达上限") == 1));
        idle(180);
        DM.onGamePageEvent("goBackToHomePage");
        // Two requests in all by the end, with the limit logged once.
        assertEquals(2, requests());
    }

    @Test
    public void c_dayAndTotalLimitsAndARefusal() throws Exception {
        String[] reply = new String[1];
        HttpServer server = serve(reply);
        // Marks the app debuggable, which sets the run time needed to the 10 s used below.
        App.get().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // user info -> whether 10 s (debug) of run time then ask for a hammer, which is refused
        String[][] cases = {{"\"hammer\":30", "0"}, {"\"dayHammer\":3", "0"}, {"\"dayHammer\":2,\"lengthHammer\":1", "1"}};
        for (int i = 0; i < cases.length; i++) {
            reply[0] = "{\"status\":1,\"data\":{\"isOpen\":true,\"userInfo\":{" + cases[i][0] + "}}}";
            DinosaurCampaignRequestHelper.fetchUserInfo(false);
            // An effectively final copy of the round for the lambda; the count of join logs equals
            // the round.
            int fetched = i + 1;
            assertTrue(waitUntil(() -> countLogs(TAG, "用户已参与活动") == fetched));
            idle(10);
            // The next reply, to a hammer request, is a refusal.
            reply[0] = "{\"status\":0}";
            DM.onGamePageEvent("goBackToHomePage");
            // The fragment is the failure message, naming the case that broke.
            assertEquals(cases[i][0], Integer.parseInt(cases[i][1]), requests());
        }
        // the refusal cleared the run time
        assertTrue(waitUntil(() -> countLogs(TAG, "保存锤子失败") == 1));
        idle(10);
        DM.onGamePageEvent("goBackToHomePage");
        // Ten more seconds and another goBackToHomePage leave the total at 1.
        assertEquals(1, requests());
        server.stop(0);
    }
}
