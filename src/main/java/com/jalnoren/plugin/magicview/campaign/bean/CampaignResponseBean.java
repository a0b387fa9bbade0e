/*
 * Gson target of the campaign list request; status and data stay null when the response omits
 * them.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

import com.jalnoren.bean.CampaignBean;

import java.util.List;

/**
 * 活动列表接口返回，status 为 "1" 时成功
 */
public class CampaignResponseBean {

    private String status;
    private List<CampaignBean> data;

    public String getStatus() {
        return status;
    }

    public List<CampaignBean> getData() {
        return data;
    }
}
