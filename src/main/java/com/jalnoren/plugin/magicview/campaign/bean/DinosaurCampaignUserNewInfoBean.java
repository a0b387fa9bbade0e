/*
 * Envelope of the getUserInfo request: a numeric status beside the campaign data, which stays null
 * when the response omits it.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

/**
 * 用户活动信息接口返回，status 为 1 时成功
 */
public class DinosaurCampaignUserNewInfoBean {

    private int status;
    private DinosaurCampaignUserInfo data;

    public int getStatus() {
        return status;
    }

    public DinosaurCampaignUserInfo getData() {
        return data;
    }
}
