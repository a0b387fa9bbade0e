/*
 * Checks that launch-time and privacy-agreement events reach both analytics log tags, with time
 * taken from the main looper's clock. Each event is matched as logged text made of its id and
 * bucket labels.
 */
package com.jalnoren.managers;

import static com.jalnoren.TestSupport.countLogs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.jalnoren.app.App;
import com.jalnoren.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {

    /**
     * Launch event id; matched alone, it counts every launch line whatever its labels.
     */
    private static final String LAUNCH = "SE983A9D4_14B1_E62B_01E1_17B2825C4C01";

    @Test
    public void launchTimeIsReportedOnceFromTheFirstFrame() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 2 GiB of available memory falls in the 1-3G bucket.
        info.availMem = 2L * 1024 * 1024 * 1024;
        shadowOf((ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // App's start noted the launch time; the first frame comes 25 s later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
        // Two launcher activities are built, yet each tag gets one launch line: only the first
        // frame reports, 25 s after start, which falls in the 20-60秒 bucket.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, countLogs("AiolosAnalytics", LAUNCH + "|20-60秒|1-3G"));
        assertEquals(1, countLogs("UmengAnalytics", LAUNCH + "|20-60秒|1-3G"));
        assertEquals(1, countLogs("UmengAnalytics", LAUNCH));
    }

    @Test
    public void privacyAgreementViewClickAndDuration() {
        AnalyticsManager.sendPrivateExploreEvent();
        // The 70 s between the first view and the cancel fall in 60-120秒. The second view and the
        // confirm follow with no time passing, giving 0-20秒, and each view logs the view event
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        AnalyticsManager.sendPrivateClickEvent(false);
        AnalyticsManager.sendPrivateExploreEvent();
        AnalyticsManager.sendPrivateClickEvent(true);

        for (String tag : new String[]{"AiolosAnalytics", "UmengAnalytics"}) {
            assertEquals(2, countLogs(tag, "EAA289913_89F2_9D6F_7CBB_36DA997D2D8F"));
            assertEquals(1, countLogs(tag, "J38AD3FF8_69FA_E31A_86D7_B42BFBF79CDF|取消"));
            assertEquals(1, countLogs(tag, "J38AD3FF8_69FA_E31A_86D7_B42BFBF79CDF|确认"));
            assertEquals(1, countLogs(tag, "FD33C4B45_C85E_CD57_F635_81D4CE420272|60-120秒"));
            assertEquals(1, countLogs(tag, "FD33C4B45_C85E_CD57_F635_81D4CE420272|0-20秒"));
        }
    }
}
