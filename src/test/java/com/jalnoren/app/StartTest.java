package com.jalnoren.app;

import static com.jalnoren.TestSupport.countLogs;
import static com.jalnoren.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalnoren.bbmodule.system.route.routetable.BBRouteTable;
import com.jalnoren.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: the stand-in server, then App and its launcher activity for a few seconds of the app's clock,
 * with the game engine's part played by a few "Util" route requests; the app's log goes to the console.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN-land")
public class StartTest {

    @BeforeClass
    public static void startServer() {
        ShadowLog.stream = System.out;
        StubServer.start();
    }

    @Test
    public void appStartsAndAnswersTheGame() throws InterruptedException {
        settle(3);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(5);
        assertEquals(activity, App.get().getCurAct());
        assertEquals(1, countLogs("BBAd", "openScreen onDismissed")); // the open-screen ad ended by itself

        List<String> replies = new ArrayList<>();
        String[][] requests = {{"getSystemVersion", "{}"}, {"getNetworkType", "{}"}, {"supportBundle", "{}"},
                {"showToast", "{\"toastStr\":\"hello from the game\"}"}, {"openBrowser", "{}"}};
        for (String[] request : requests) {
            BBRouteTable.call("Util", request[0], request[1], json -> {
                System.out.println("Util." + request[0] + " -> " + json);
                replies.add(json);
            });
        }
        assertEquals(5, replies.size());
        assertTrue(replies.get(4).contains("param error"));
        assertEquals(1, countLogs("BBLog", "Once initialised"));
        assertTrue(countLogs("StubServer", "/ad/switch") > 0);
        assertTrue(countLogs("Nemo", "\"status\":\"1\"") > 0);
        assertEquals(1, countLogs("UmengAnalytics", "SE983A9D4_14B1_E62B_01E1_17B2825C4C01"));
    }
}
