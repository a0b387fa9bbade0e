/*
 * Fetches the campaign list for the user's A/B group, keeps it in memory, reports each campaign
 * and downloads its image into a per-type folder. requestCampaigns runs on a background thread and
 * resolves the A/B group. It replaces the list only on a status "1" reply, then passes the list to
 * CampaignShowCountManger before processing it. When an image is already on disk or finishes
 * downloading, its local path is set on the campaign and an IMAGE_READY RxBus event is posted.
 * getCampaignByType returns only campaigns whose image file exists, and it records the card
 * campaign that isAbTestMatch later checks.
 */
package com.jalnoren.plugin.magicview.campaign.manager;

import android.text.TextUtils;

import com.jalnoren.analytics.AiolosAnalytics;
import com.jalnoren.app.App;
import com.jalnoren.app.C;
import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.bean.CampaignBean;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.managers.ThreadManager;
import com.jalnoren.plugin.magicview.campaign.api.CampaignApiManage;
import com.jalnoren.plugin.magicview.campaign.bean.CampaignResponseBean;
import com.jalnoren.plugins.pao.DownloadManagerPao;
import com.jalnoren.umeng.UmengAnalytics;
import com.jalnoren.utils.MD5;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.RxBus;
import com.jalnoren.utils.UrlUtil;
import com.google.gson.Gson;
import com.sinyee.jalnoren.base.proxy.LogUtil;
import com.sinyee.jalnoren.bbnetwork.BBResponseObserver;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CampaignManger {

    /**
     * 欢迎页活动
     */
    public static final String welcomeType = "1";
    /**
     * 卡牌互动活动
     */
    public static final String cardType = "2";
    /**
     * RxBus 事件：活动图片已在本地
     */
    public static final String IMAGE_READY = "CAMPAIGN_IMAGE_READY";
    /**
     * Holds the last non-empty A/B result and is read by isAbTestMatch; it stays "0" until a
     * result arrives, even when the request falls back to the default group.
     */
    public static String abTestGroup = "0";
    /**
     * AB测试结果为空时使用的默认分组
     */
    private static String defaultAbGroup = "userA";
    /**
     * Subfolders under the media root for welcome and card images; a campaign of any other type is
     * saved directly in the root.
     */
    private final static String welcomeDir = "campaign/welcome/";
    private final static String cardDir = "campaign/card/";
    private static CampaignManger instance = new CampaignManger();
    private static String abTestScope = "campaign";
    private static String abTestKey = "cd4172fe91de42b5178a6db7a2198fcf";
    /**
     * Starts empty and is replaced as a whole on each successful fetch; the loops in this class
     * iterate it directly.
     */
    private List<CampaignBean> campaigns = new ArrayList<>();
    /**
     * Set only by getCampaignByType when it returns a card campaign with an existing image; null
     * until then.
     */
    private CampaignBean cardBean;

    private CampaignManger() {
    }

    /**
     * 上报活动并下载活动图片
     */
    private void processCampaigns() {
        // Each campaign is reported to both analytics trackers with its code before its image
        // download starts.
        if (campaigns != null && campaigns.size() > 0) {
            for (CampaignBean campaign : campaigns) {
                UmengAnalytics.get().sendEvent("DDE5DCA996AAEAEC6DA2A8F40626E4F7", campaign.getCode());
                AiolosAnalytics.get().recordEvent("DDE5DCA996AAEAEC6DA2A8F40626E4F7", campaign.getCode());
                downloadCampaignImage(campaign);
            }
        }
    }

    public static CampaignManger getInstance() {
        return instance;
    }

    /**
     * Does nothing when the network is inactive; otherwise the A/B request and the list fetch run
     * on a ThreadManager thread.
     */
    public void requestCampaigns() {
        if (!NetUtil.isNetActive()) {
            return;
        }
        ThreadManager.getInstance().run(new Runnable() {
            @Override
            public void run() {
                AiolosAnalytics.get().requestABTest(abTestKey, abTestScope);
                // An empty result sends the default group in the request but leaves abTestGroup
                // unchanged, so isAbTestMatch still sees the previous or initial value.
                String campaignAbGroup = AiolosAnalytics.get().getABTestResult(abTestKey, abTestScope);
                if (TextUtils.isEmpty(campaignAbGroup)) {
                    campaignAbGroup = defaultAbGroup;
                } else {
                    abTestGroup = campaignAbGroup;
                }

                String url = CampaignApiManage.getCampaignListUrl();
                //活动列表 Type:欢迎页活动1,卡牌活动2
                CampaignApiManage.getApi().getCampaignList(url, "2,1", campaignAbGroup).subscribeOn(Schedulers.io())
                        .subscribe(new BBResponseObserver<CampaignResponseBean>() {
                            @Override
                            public void onSuccess(CampaignResponseBean info) {
                                super.onSuccess(info);

                                LogUtil.e("Nemo", new Gson().toJson(info));

                                // The status is compared as the string "1". A null response or any
                                // other status keeps the previous list; no data is an empty list.
                                if (info != null && "1".equals(info.getStatus())) {
                                    campaigns = info.getData() != null ? info.getData() : new ArrayList<CampaignBean>();
                                    // The show-count manager gets the new list before image
                                    // processing starts, so it does not wait on any download.
                                    CampaignShowCountManger.getInstance().updateCampaigns(campaigns);
                                    processCampaigns();
                                }
                            }

                            @Override
                            public void onFail(Response<CampaignResponseBean> response, Throwable error) {
                                super.onFail(response, error);
                                // A failed request is only reported; the previous campaign list
                                // stays in place.
                                UmengAnalytics.get().sendEvent("D56A8E819F0AAC017AFC2173F63A0C98");
                                AiolosAnalytics.get().recordEvent("D56A8E819F0AAC017AFC2173F63A0C98");
                            }
                        });
            }
        });
    }

    /**
     * 判断用户是否有资格进入该活动
     */
    public boolean isAbTestMatch() {

        // With no card campaign recorded, the result is false until getCampaignByType has returned
        // one.
        if (cardBean == null) {
            return false;
        }

        //AB分组为userA且活动ID为145
        if ("userA".equals(abTestGroup) && "145".equals(cardBean.getId())) {
            return true;
        }

        //AB分组为userB且活动ID为146
        if ("userB".equals(abTestGroup) && "146".equals(cardBean.getId())) {
            return true;
        }
        // Any other pairing, including the initial group "0", returns false.
        return false;
    }

    /**
     * Returns the first campaign of the given type whose image path is set and whose file exists,
     * so a campaign still downloading is skipped. Example: with two type "1" campaigns where only
     * the second image is on disk, the second is returned.
     */
    public CampaignBean getCampaignByType(String type) {
        if (TextUtils.isEmpty(type)) {
            return null;
        }

        for (CampaignBean campaign : campaigns) {
            if (type.equals(campaign.getType()) && (!TextUtils.isEmpty(campaign.getImgPath()))) {
                if ((new File(campaign.getImgPath()).exists())) {
                    // Only card campaigns update cardBean; a welcome lookup leaves it as it was.
                    if (cardType.equals(campaign.getType())) {
                        //记录当前的卡牌活动
                        cardBean = campaign;
                    }
                    return campaign;
                }
            }
        }
        return null;
    }

    /**
     * Whether the file name (with or without ".tmp") starts with the name that a listed campaign's image is saved under.
     */
    private boolean isListedImage(String name) {
        for (CampaignBean campaign : campaigns) {
            // The prefix is the MD5 of the resource base URL plus the image path, the same name
            // downloadCampaignImage uses, so a matching file is kept whatever extension follows.
            if (!TextUtils.isEmpty(campaign.getImg()) && name.startsWith(MD5.MD5Encode(UrlUtil.getUrl4ResourceUrl() + campaign.getImg()))) {
                return true;
            }
        }
        return false;
    }

    private void downloadCampaignImage(final CampaignBean campaign) {

        // A campaign without an image gets no path and no IMAGE_READY event.
        if (TextUtils.isEmpty(campaign.getImg())) {
            return;
        }

        String imgUrl = UrlUtil.getUrl4ResourceUrl() + campaign.getImg();

        // The media root is the public path when App.writeSDCard is set; otherwise it is the app
        // files directory with a trailing slash.
        String mediaDir = App.writeSDCard ? C.Path.PUBLIC_PATH : App.get().getFilesDir().getPath() + "/";
        if (welcomeType.equals(campaign.getType())) {
            mediaDir += welcomeDir;
        } else if (cardType.equals(campaign.getType())) {
            mediaDir += cardDir;
        }

        String fileName = MD5.MD5Encode(imgUrl);
        String fileExt = ".gif";
        // The extension comes from the URL ending, in all-lowercase or all-uppercase form;
        // anything else, such as .webp or .Jpg, is saved as .png. The initial .gif value is always
        // overwritten.
        if (imgUrl.endsWith(".gif") || imgUrl.endsWith(".GIF")) {
            fileExt = ".gif";
        } else if (imgUrl.endsWith(".jpg") || imgUrl.endsWith(".JPG")) {
            fileExt = ".jpg";
        } else if (imgUrl.endsWith(".jpeg") || imgUrl.endsWith(".JPEG")) {
            fileExt = ".jpeg";
        } else {
            fileExt = ".png";
        }
        final String filePath = mediaDir + fileName + fileExt;
        File file = new File(filePath);

        //图片已存在，直接使用
        if (file.exists()) {
            campaign.setImgPath(filePath);
            RxBus.get().post(IMAGE_READY, campaign);
            return;
        }

        //删除目录中的旧图片（列表中其他活动的图片保留）
        File mediaFolder = new File(mediaDir);
        // Cleanup runs before each new download and removes any file in the folder that does not
        // belong to a currently listed campaign. listFiles returns null if the folder does not
        // exist yet.
        File[] files = mediaFolder.listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                if (!isListedImage(f.getName())) {
                    f.delete();
                }
            }
        }

        // The folder is created after cleanup so the download has a target directory.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        String downloadPath = DownloadManagerPao.getFilePath(imgUrl, fileExt, fileName, mediaDir);
        DownloadManagerPao.startSimpleDownload(imgUrl, downloadPath, false, new DownloadListener() {
            @Override
            public void onStart(BaseDownloadInfo info) {

            }

            @Override
            public void onPause(BaseDownloadInfo info) {

            }

            @Override
            public void onDownloading(BaseDownloadInfo info) {

            }

            @Override
            public void onCompleted(BaseDownloadInfo info) {
                // Stores filePath, not downloadPath, as the campaign's image path.
                campaign.setImgPath(filePath);
                RxBus.get().post(IMAGE_READY, campaign);
            }

            // A failed download leaves imgPath unset, so getCampaignByType keeps skipping the
            // campaign until a later fetch tries the download again.
            @Override
            public void onFailed(BaseDownloadInfo info, int code, String errorInfo) {

            }

        });

    }
}
