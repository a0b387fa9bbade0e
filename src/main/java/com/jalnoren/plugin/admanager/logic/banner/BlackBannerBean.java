/*
 * Pairs a blacklisted banner config with the time, in seconds, at which it leaves the blacklist.
 * PreventBannerManger creates these and compares endTime with the current time.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import com.jalnoren.bean.AdConfigItemBean;

/**
 * 黑名单中的 banner 配置及其解禁时间
 */
public class BlackBannerBean {

    private final AdConfigItemBean adConfigItemBean;
    /** 解禁时间（秒，TimeUtil.getTimes()） */
    final long endTime;

    BlackBannerBean(AdConfigItemBean adConfigItemBean, long endTime) {
        this.adConfigItemBean = adConfigItemBean;
        this.endTime = endTime;
    }

    public AdConfigItemBean getAdConfigItemBean() {
        return adConfigItemBean;
    }
}
