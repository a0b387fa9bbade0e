/*
 * Gson target of the saveHammer request; status is 0 and info is null when the response omits
 * them.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

/**
 * 保存锤子接口返回，status 为 1 时成功
 */
public class DinosaurCampaignSaveResult {

    private int status;
    private String info;

    public int getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
