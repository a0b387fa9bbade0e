/*
 * Keeps a running total: cumulativeRunTime adds each amount and clearSingleRunTime resets it to
 * zero, in whatever unit callers pass.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

/**
 * 恐龙2期活动单次累计运行时长
 */
public class DinosaurCampaignRunTimeBean {

    private long singleRunTime;

    public void cumulativeRunTime(long add) {
        singleRunTime += add;
    }

    public long getSingleRunTime() {
        return singleRunTime;
    }

    public void clearSingleRunTime() {
        singleRunTime = 0;
    }
}
