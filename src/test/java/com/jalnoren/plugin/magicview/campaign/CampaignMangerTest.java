/*
 * Robolectric tests of CampaignManger's campaign list: which list the saved A/B group gets, how
 * each campaign's image is saved to disk, and what is kept after a failed request or a reply
 * without data. listOf waits for the app's own start-up request, sets the group in SpUtil and
 * requests again. DinosaurCampaignTest reuses both listOf and startServer. The count of the
 * hash-named AiolosAnalytics event goes from 2 after start-up to 4 after one more request.
 */
package com.jalnoren.plugin.magicview.campaign;

import static com.jalnoren.TestSupport.countLogs;
import static com.jalnoren.TestSupport.serve;
import static com.jalnoren.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;
import com.jalnoren.bean.CampaignBean;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManger;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.SpUtil;
import com.sun.net.httpserver.HttpServer;

import io.reactivex.disposables.Disposable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CampaignMangerTest {
    static final CampaignManger CM = CampaignManger.getInstance();

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** After the start's own list: the list of the group, once both campaigns' images are on disk; its card. */
    public static CampaignBean listOf(String group) throws InterruptedException {
        // Both types must be non-null, which also means both images have been saved.
        BooleanSupplier ready = () -> CM.getCampaignByType("1") != null && CM.getCampaignByType("2") != null;
        assertTrue(waitUntil(() -> countLogs("AiolosAnalytics", "DDE5DCA996AAEAEC6DA2A8F40626E4F7") == 2 && ready.getAsBoolean()));
        // The group sent by the next requestCampaigns; userA and userB get different type-2 cards,
        // 145 and 146.
        SpUtil.putString("abtest_cd4172fe91de42b5178a6db7a2198fcf_campaign", group);
        CM.requestCampaigns();
        assertTrue(waitUntil(() -> countLogs("AiolosAnalytics", "DDE5DCA996AAEAEC6DA2A8F40626E4F7") == 4 && ready.getAsBoolean()));
        return CM.getCampaignByType("2");
    }

    @Test
    public void listOfTheGroupWithItsImages() throws Exception {
        CampaignBean card = listOf("userA");
        assertEquals("145", card.getId());
        assertTrue(CM.isAbTestMatch());
        // The saved image must equal the server's card_a.png byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/res/campaign/card_a.png")),
                Files.readAllBytes(Paths.get(card.getImgPath())));
        assertEquals("100", CM.getCampaignByType("1").getId());
        assertTrue(countLogs("AiolosAnalytics", "DDE5DCA996AAEAEC6DA2A8F40626E4F7|dinosaur_145") > 0);
    }

    @Test
    public void groupBAndAFailedRequest() throws Exception {
        CampaignBean card = listOf("userB");
        assertEquals("146", card.getId());
        assertTrue(CM.isAbTestMatch());

        // Port 1 on loopback is expected to refuse, so this request fails and logs the other event
        // once.
        App.METADATA.putString("API_HOST", "http://127.0.0.1:1");
        CM.requestCampaigns();
        assertTrue(waitUntil(() -> countLogs("AiolosAnalytics", "D56A8E819F0AAC017AFC2173F63A0C98") == 1));
        // The failed request leaves the earlier list in place.
        assertEquals("146", CM.getCampaignByType("2").getId());
        // only a campaign whose image is on disk is given
        new File(card.getImgPath()).delete();
        assertNull(CM.getCampaignByType("2"));
    }

    @Test
    public void twoCardsKeepTheirImagesAndAListWithoutDataIsEmpty() throws Exception {
        listOf("userA");
        List<CampaignBean> ready = new CopyOnWriteArrayList<>();
        // Collects every campaign announced through RxBus as IMAGE_READY, across all the requests
        // below.
        Disposable events = RxBus.get().toObservable().filter(e -> CampaignManger.IMAGE_READY.equals(e.first)).subscribe(e -> ready.add((CampaignBean) e.second));
        String x = "{\"id\":\"301\",\"type\":\"2\",\"img\":\"x.png\"}";
        // A mutable reply: each requestCampaigns below gets whatever reply[0] holds at that
        // moment.
        String[] reply = {"{\"status\":\"1\",\"data\":[" + x + "]}"};
        HttpServer server = serve(reply);
        CM.requestCampaigns();
        assertTrue(waitUntil(() -> ready.stream().anyMatch(c -> "301".equals(c.getId()))));
        // a second card with its own image: the first card's image stays
        reply[0] = "{\"status\":\"1\",\"data\":[" + x + ",{\"id\":\"302\",\"type\":\"2\",\"img\":\"y.png\"}]}";
        CM.requestCampaigns();
        assertTrue(waitUntil(() -> ready.stream().anyMatch(c -> "302".equals(c.getId()))));
        // Every card announced still has its file, so saving 302's image kept 301's.
        for (CampaignBean c : ready) {
            assertTrue(c.getId(), new File(c.getImgPath()).exists());
        }
        // a list without data: no campaign
        reply[0] = "{\"status\":\"1\"}";
        CM.requestCampaigns();
        assertTrue(waitUntil(() -> CM.getCampaignByType("2") == null));
        server.stop(0);
        events.dispose();
    }
}
