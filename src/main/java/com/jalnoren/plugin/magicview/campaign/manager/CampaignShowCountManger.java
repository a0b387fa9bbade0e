/*
 * Eagerly created singleton that holds the latest campaign list.
 */
package com.jalnoren.plugin.magicview.campaign.manager;

import com.jalnoren.bean.CampaignBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动展示次数管理，保存最新的活动列表
 */
public class CampaignShowCountManger {

    private static CampaignShowCountManger instance = new CampaignShowCountManger();
    private List<CampaignBean> campaigns = new ArrayList<>();

    private CampaignShowCountManger() {
    }

    public static CampaignShowCountManger getInstance() {
        return instance;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show here;
     * null is stored as given.
     */
    public void updateCampaigns(List<CampaignBean> list) {
        campaigns = list;
    }
}
