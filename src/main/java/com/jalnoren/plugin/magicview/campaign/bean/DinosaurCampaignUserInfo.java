/*
 * Gson target for the data of the getUserInfo response, with the user's hammer counts nested in
 * UserInfoBean. Missing booleans and counts stay false or 0. userInfo stays null when the JSON has
 * no such object, so callers check it before reading the counts.
 */
package com.jalnoren.plugin.magicview.campaign.bean;

/**
 * 用户活动信息，JSON 字段：isOpen, isEnd, userInfo
 */
public class DinosaurCampaignUserInfo {

    private boolean isOpen;
    private boolean isEnd;
    private UserInfoBean userInfo;

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    /**
     * JSON 字段：hammer, getHammer, dayHammer, lengthHammer
     */
    public static class UserInfoBean {
        /**
         * 锤子总数
         */
        private int hammer;
        /**
         * 是否有待展示的锤子
         */
        private boolean getHammer;
        /**
         * 当日获得的锤子数
         */
        private int dayHammer;
        /**
         * 当日获得的时长锤子数
         */
        private int lengthHammer;

        public int getHammer() {
            return hammer;
        }

        public boolean isGetHammer() {
            return getHammer;
        }

        public int getDayHammer() {
            return dayHammer;
        }

        public int getLengthHammer() {
            return lengthHammer;
        }
    }
}
