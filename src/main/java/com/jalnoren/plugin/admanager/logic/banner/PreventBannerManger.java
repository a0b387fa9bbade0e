/*
 * Rate-limits banner configs. For each config it counts requests without an exposure, failures and
 * clicks, and blacklists the config for ten minutes once any count exceeds three. Configs are
 * matched with AdConfigItemBean.isEqual, and an exposure resets the request and failure counts.
 * Expired entries move to a removed list that keeps them until the same config is blacklisted
 * again, so every page can pick them up. All public methods synchronize on the single instance.
 */
package com.jalnoren.plugin.admanager.logic.banner;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner 防刷：每个配置计数无曝光的请求、失败和点击，任一超过上限即拉黑一段时间
 */
public class PreventBannerManger {

    /** 计数超过此数即拉黑 */
    static final int LIMIT = 3;
    /** 拉黑时长（秒） */
    static final long BLACK_SECONDS = 10 * 60;

    private static final PreventBannerManger instance = new PreventBannerManger();

    /**
     * One Counter per distinct config, found by a linear isEqual search and cleared only by init.
     */
    private final List<Counter> counters = new ArrayList<>();
    private final List<BlackBannerBean> blackBanners = new ArrayList<>();
    /** 已到期的配置：留给每个页面各自解除，再次拉黑时移出 */
    private final List<AdConfigItemBean> removedBlackBanners = new ArrayList<>();

    /** 一个配置的计数 */
    private static class Counter {
        final AdConfigItemBean config;
        int requests;
        int errors;
        int clicks;

        Counter(AdConfigItemBean config) {
            this.config = config;
        }
    }

    public static PreventBannerManger getInstance() {
        return instance;
    }

    public synchronized void init() {
        counters.clear();
        blackBanners.clear();
        removedBlackBanners.clear();
    }

    /**
     * The request is counted first and then checked. For example, the fourth request with no
     * exposure in between gives count 4, which exceeds LIMIT, so the config is blacklisted.
     */
    public synchronized boolean isBlockedOnRequest(String tag, AdConfigItemBean config) {
        // The count is bumped even for a config that is already blacklisted.
        return check(tag, config, ++counter(config).requests, "请求无曝光");
    }

    public synchronized boolean isBlockedOnError(String tag, AdConfigItemBean config) {
        return check(tag, config, ++counter(config).errors, "失败");
    }

    /**
     * Exposure does not reset clicks, so the fourth click since the last blacklisting blocks the
     * config.
     */
    public synchronized boolean isBlockedOnClick(String tag, AdConfigItemBean config) {
        return check(tag, config, ++counter(config).clicks, "点击");
    }

    /**
     * 曝光后请求和失败重新计数
     */
    public synchronized void resetOnExposure(AdConfigItemBean config) {
        Counter c = counter(config);
        c.requests = 0;
        c.errors = 0;
    }

    public synchronized List<BlackBannerBean> getBlackBanners() {
        // Returns a copy, so callers can iterate without holding the lock.
        return new ArrayList<>(blackBanners);
    }

    /**
     * 已到期的黑名单配置（移出黑名单），每个页面都能取到
     */
    public synchronized List<AdConfigItemBean> getRemovedBlackBanners() {
        // Walks backwards so that removing by index does not skip entries.
        long now = TimeUtil.getTimes();
        for (int i = blackBanners.size() - 1; i >= 0; i--) {
            if (blackBanners.get(i).endTime <= now) {
                removedBlackBanners.add(blackBanners.remove(i).getAdConfigItemBean());
            }
        }
        // For example, a config blacklisted at t=1000 expires at 1600. The first call at or after
        // 1600 moves it here, and later calls keep returning it.
        return new ArrayList<>(removedBlackBanners);
    }

    /**
     * Creates and stores a counter the first time a config is seen.
     */
    private Counter counter(AdConfigItemBean config) {
        for (Counter c : counters) {
            if (AdConfigItemBean.isEqual(c.config, config)) {
                return c;
            }
        }
        Counter c = new Counter(config);
        counters.add(c);
        return c;
    }

    /**
     * 已在黑名单中，或计数超过上限（拉黑并清零计数）时返回 true
     */
    private boolean check(String tag, AdConfigItemBean config, int count, String reason) {
        // An already blacklisted config is blocked whatever its count, and its counts are not
        // reset here.
        for (BlackBannerBean bean : blackBanners) {
            if (AdConfigItemBean.isEqual(bean.getAdConfigItemBean(), config)) {
                return true;
            }
        }
        // A count equal to LIMIT (3) still passes; the fourth occurrence triggers the blacklist.
        if (count <= LIMIT) {
            return false;
        }
        // All three counts restart from zero, so after expiry the config again gets three of each
        // before it is blocked.
        Counter c = counter(config);
        c.requests = 0;
        c.errors = 0;
        c.clicks = 0;
        blackBanners.add(new BlackBannerBean(config, TimeUtil.getTimes() + BLACK_SECONDS));
        // Removing it from the removed list stops pages from treating a re-blacklisted config as
        // expired; the loop walks backwards so index removal skips nothing.
        for (int i = removedBlackBanners.size() - 1; i >= 0; i--) {
            if (AdConfigItemBean.isEqual(removedBlackBanners.get(i), config)) {
                removedBlackBanners.remove(i);
            }
        }
        BBLogUtil.ad("banner 拉黑：" + tag + "  原因：" + reason);
        return true;
    }
}
