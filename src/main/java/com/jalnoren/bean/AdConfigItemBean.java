/*
 * One ad configuration: advertiser, format, app and unit ids, display limits and an optional
 * nested list of banner B3 configs. Only bannerType, orientation and the nested list have setters;
 * localIsInBlack is a public flag set from outside the bean. isEqual decides sameness on the four
 * identity strings.
 */
package com.jalnoren.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 广告配置项
 */
public class AdConfigItemBean {

    private String advertiserType;
    private String adFormat;
    private String adAppId;
    private String adUnitId;
    private String logoType;
    /** 展示间隔（秒） */
    private String showInterval;
    /** 1: head banner (bannerB), 0: normal */
    private int bannerType;
    private int orientation;
    private List<AdConfigItemBean> bannerB3ConfigList;
    /** 本地标记：是否在黑名单中 */
    public boolean localIsInBlack;

    public AdConfigItemBean() {
    }

    /**
     * Sets only advertiser and format; every other field keeps its default.
     */
    public AdConfigItemBean(String advertiserType, String adFormat) {
        this.advertiserType = advertiserType;
        this.adFormat = adFormat;
    }

    public String getAdvertiserType() {
        return advertiserType;
    }

    public String getAdFormat() {
        return adFormat;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getLogoType() {
        return logoType;
    }

    /**
     * showInterval as a number, -1 when absent or not a number (no limit)
     */
    public int getShowIntervalInt() {
        // Examples: "30" gives 30, while null, "abc" or " 30" give -1, since parseInt throws on
        // null and on spaces.
        try {
            return Integer.parseInt(showInterval);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public List<AdConfigItemBean> getBannerB3ConfigList() {
        return bannerB3ConfigList;
    }

    public void setBannerB3ConfigList(List<AdConfigItemBean> bannerB3ConfigList) {
        this.bannerB3ConfigList = bannerB3ConfigList;
    }

    /**
     * Same advertiser, format, app id and unit id.
     */
    public static boolean isEqual(AdConfigItemBean a, AdConfigItemBean b) {
        // Two nulls are equal; one null and one config are not.
        if (a == null || b == null) {
            return a == b;
        }
        // TextUtils.equals treats two null fields as equal. logoType, showInterval, bannerType,
        // orientation, the nested list and the blacklist flag are ignored.
        return TextUtils.equals(a.advertiserType, b.advertiserType)
                && TextUtils.equals(a.adFormat, b.adFormat)
                && TextUtils.equals(a.adAppId, b.adAppId)
                && TextUtils.equals(a.adUnitId, b.adUnitId);
    }
}
