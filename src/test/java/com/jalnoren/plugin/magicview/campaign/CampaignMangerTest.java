package com.jalnoren.plugin.magicview.campaign;

import static com.jalnoren.TestSupport.countLogs;
import static com.jalnoren.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnoren.app.App;
import com.jalnoren.bean.CampaignBean;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManger;
import com.jalnoren.stubserver.StubServer;
import com.jalnoren.utils.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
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
        BooleanSupplier ready = () -> CM.getCampaignByType("1") != null && CM.getCampaignByType("2") != null;
        assertTrue(waitUntil(() -> countLogs("AiolosAnalytics", "DDE5DCA996AAEAEC6DA2A8F40626E4F7") == 2 && ready.getAsBoolean()));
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

        App.METADATA.putString("API_HOST", "http://127.0.0.1:1");
        CM.requestCampaigns();
        assertTrue(waitUntil(() -> countLogs("AiolosAnalytics", "D56A8E819F0AAC017AFC2173F63A0C98") == 1));
        assertEquals("146", CM.getCampaignByType("2").getId());
        // only a campaign whose image is on disk is given
        new File(card.getImgPath()).delete();
        assertNull(CM.getCampaignByType("2"));
    }
}
