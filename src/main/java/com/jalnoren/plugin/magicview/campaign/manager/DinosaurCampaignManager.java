/*
 * Tracks how long the user stays on the game's home page during the dinosaur campaign and asks for
 * a hammer once enough time has built up. initCampaign runs once and activates tracking only when
 * CampaignManger's A/B check passes. It then hands off to DinosaurCampaignRequestHelper, which
 * calls back into startRunTimer, clearData and showHammerAnimation. Run time builds up in
 * runTimeBean from runStartTime, which is reset on return to the foreground, at timer start and
 * after each save, and the record is saved as JSON in shared preferences. Home-page events set
 * homePageReturned and trigger the time check.
 */
package com.jalnoren.plugin.magicview.campaign.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.jalnoren.app.App;
import com.jalnoren.plugin.magicview.campaign.activity.ShowHammerActivity;
import com.jalnoren.plugin.magicview.campaign.bean.DinosaurCampaignRunTimeBean;
import com.jalnoren.plugin.magicview.campaign.helper.DinosaurCampaignRequestHelper;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.TimeUtil;
import com.jalnoren.utils.UIUtil;
import com.google.gson.Gson;
import com.sinyee.jalnoren.base.BBHelper;

/**
 * <br>功能简述: 恐龙2期活动管理
 */
public class DinosaurCampaignManager {

    /**
     * Null means no timing is in progress; startRunTimer creates it and clearData drops it.
     */
    private DinosaurCampaignRunTimeBean runTimeBean;

    /**
     * 单次运行时长存储key值
     */
    public static final String singleRunTimeKey = "DINOSAUR_CAMPAIGN_SINGLE_RUN_TIME_DATA";
    /**
     * 默认运行时长，60 * 3
     */
    private static final long defaultRunTimeLimit = 60 * 3;
    public static final String logTag = "恐龙2期";
    private static DinosaurCampaignManager instance = new DinosaurCampaignManager();
    /**
     * 最新的活动信息是否已经请求过
     */
    private boolean initialized;
    /**
     * 当前是否有展示恐龙期活动
     */
    private boolean campaignActive;
    //锤子中心x坐标
    private float screenCenterX;
    //锤子中心y坐标
    private float screenCenterY;
    //是否处于游戏欢迎页
    private boolean homePageReturned;
    //计时开始时间
    private long runStartTime;

    /**
     * Reading the run time also saves it, so each check adds the time since runStartTime and
     * restarts the clock. Example: with the release limit 180, 120 already stored plus 70 since
     * the last save gives 190, and the check passes.
     */
    private boolean isRunTimeReached() {
        long totalRunTime = getSingleRunTime();
        return totalRunTime >= getRunTimeLimit();
    }

    private boolean hasRunTimeBean() {
        return runTimeBean != null;
    }

    private boolean isCampaignActive() {
        return campaignActive;
    }

    /**
     * Returns 0 without saving when no run record exists, so isRunTimeReached is false while
     * timing is off.
     */
    private long getSingleRunTime() {
        long singleRunTime = 0;
        if (runTimeBean != null) {
            saveRunTime();
            singleRunTime = runTimeBean.getSingleRunTime();
        }
        BBLogUtil.e(logTag, "获取单次时长 =" + singleRunTime);
        return singleRunTime;
    }

    public static DinosaurCampaignManager getInstance() {
        return instance;
    }

    /**
     * 条件满足时才请求保存锤子接口
     */
    private void tryRequestSaveHammer() {
        if (isRunTimeReached()) {
            BBLogUtil.e(logTag, "满足时长条件要请求");
            DinosaurCampaignRequestHelper.saveHammer();
        } else {
            BBLogUtil.e(logTag, "不满足时长条件，不要请求");
        }
    }

    /**
     * Debug builds need only 10 instead of 180, in the same units as the TimeUtil.getTimes
     * differences.
     */
    private long getRunTimeLimit() {
        if (BBHelper.isDebug()) {
            return 10L;
        } else {
            return defaultRunTimeLimit;
        }
    }

    public float getScreenCenterY() {
        return screenCenterY;
    }

    /**
     * Saves the time built up so far, and onForeground later restarts runStartTime, so time spent
     * in the background is not counted.
     */
    public void onBackground() {
        if (isCampaignActive()) {
            BBLogUtil.e(logTag, "退到后台");
            if (!hasRunTimeBean()) {
                return;
            }
            saveRunTime();
        } else {
            BBLogUtil.e(logTag, "退到后台，还未展示恐龙活动");
        }

    }

    public void onGamePageEvent(String event) {
        BBLogUtil.e(logTag, "进入游戏页:" + event);
        // goBackToHomePage counts only while the campaign is active; it marks the home page and
        // checks the time. onHomePageResume checks the time only after such a return and is not
        // gated on campaignActive itself.
        if (isCampaignActive() && TextUtils.equals("goBackToHomePage", event)) {
            homePageReturned = true;
            BBLogUtil.e(logTag, "进入/从其他场景返回游戏欢迎页:" + event);
            BBLogUtil.e(logTag, "触发时长判断条件");
            tryRequestSaveHammer();
            return;
        }
        if (homePageReturned && TextUtils.equals("onHomePageResume", event)) {
            BBLogUtil.e(logTag, "从其他Activity返回游戏欢迎页或者挂载后台再返回游戏欢迎页:" + event);
            BBLogUtil.e(logTag, "触发时长判断条件");
            tryRequestSaveHammer();
        }
    }

    public void onForeground() {
        if (isCampaignActive()) {
            BBLogUtil.e(logTag, "返回前台");
            if (!hasRunTimeBean()) {
                return;
            }
            //返回前台重新记录startTime
            runStartTime = TimeUtil.getTimes();
        } else {
            BBLogUtil.e(logTag, "返回前台，还未展示恐龙活动");
        }

    }

    /**
     * Sets the flag without checking the time or the campaign state.
     */
    public void markHomePageReturned() {
        homePageReturned = true;
    }

    public void onLeaveGamePage(String event) {
        BBLogUtil.e(logTag, "离开游戏页:" + event);
        if (!isCampaignActive()) {
            BBLogUtil.e(logTag, "离开游戏页:还未展示恐龙活动");
            return;
        }
        // intoGame clears homePageReturned, which blocks later onHomePageResume checks and the
        // hammer animation until the home page is reached again; onHomePagePause changes nothing.
        if (TextUtils.equals("intoGame", event)) {
            BBLogUtil.e(logTag, "离开游戏欢迎页:" + event);
            homePageReturned = false;
        } else if (TextUtils.equals("onHomePagePause", event)) {
            BBLogUtil.e(logTag, "游戏欢迎页onPause:" + event);
        }
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // Zeroes the stored single run time and then drops the record, so later time checks return
        // false until startRunTimer runs again.
        BBLogUtil.e(logTag, "清空数据");
        clearRunTime();
        runTimeBean = null;
    }

    public void initCampaign() {
        // The flag is set before the A/B check, so a failed check is never retried on this
        // instance.
        if (initialized) {
            return;
        }
        initialized = true;
        if (isAbTestMatched()) {
            campaignActive = true;
            DinosaurCampaignRequestHelper.fetchUserInfo(false);
        } else {
            BBLogUtil.e(logTag, "未获取到活动信息");
        }
    }

    /**
     * 用户满足恐龙活动参与条件
     */
    public boolean isAbTestMatched() {
        return CampaignManger.getInstance().isAbTestMatch();
    }

    public void showHammerAnimation() {
        // The animation starts only on the main activity, after recordHammerPosition has stored
        // non-zero center coordinates and while the user is on the home page; otherwise the
        // request is dropped silently.
        if (!App.get().isMainAct()) {
            return;
        }
        if (screenCenterX == 0 || screenCenterY == 0) {
            return;
        }
        if (!homePageReturned) {
            return;
        }
        BBLogUtil.e(logTag, "展示锤子动画");
        Intent intent = new Intent(App.get().getCurAct(), ShowHammerActivity.class);
        UIUtil.startActivityForResult(intent);
    }

    public float getScreenCenterX() {
        return screenCenterX;
    }

    public void startRunTimer() {
        BBLogUtil.e(logTag, "开启计时");
        // Replaces any previous record, discarding the time it had built up.
        runTimeBean = new DinosaurCampaignRunTimeBean();
        runTimeBean.clearSingleRunTime();
        BBLogUtil.e(logTag, "新活动，开始");
        //启动计时
        runStartTime = TimeUtil.getTimes();

    }

    private void clearRunTime() {
        if (runTimeBean != null) {
            runTimeBean.clearSingleRunTime();
        }
    }

    /**
     * Callers check runTimeBean first. The span since runStartTime is added, the whole record is
     * written to preferences under singleRunTimeKey, and runStartTime is reset so the same span is
     * not counted twice.
     */
    private void saveRunTime() {
        long currentTime = TimeUtil.getTimes();
        long totalRunTime = currentTime - runStartTime;
        BBLogUtil.e(logTag, "累计时长 = " + totalRunTime);
        runTimeBean.cumulativeRunTime(totalRunTime);
        String json = new Gson().toJson(runTimeBean);
        SpUtil.putString(singleRunTimeKey, json);
        //保存一次记录当前时间，计算下一次时间
        runStartTime = TimeUtil.getTimes();
    }

    /**
     * 记录锤子动画的中心位置
     *
     * @param campaignView 用于定位锤子的view
     */
    public void recordHammerPosition(View campaignView) {
        if (campaignView == null) {
            return;
        }
        // Measured once: a non-zero center is kept on later calls. The center is the on-screen
        // origin plus half the size with integer division, e.g. left 100 and width 81 give 140.
        if (screenCenterX == 0 || screenCenterY == 0) {
            int[] pos = new int[2];
            int[] location = new int[2];
            campaignView.getLocationInWindow(pos);
            campaignView.getLocationOnScreen(location);
            BBLogUtil.e(logTag, "windowX = " + pos[0]);
            BBLogUtil.e(logTag, "windowY = " + pos[1]);
            screenCenterX = location[0] + campaignView.getWidth() / 2;
            BBLogUtil.e(logTag, "screenX = " + location[0]);
            screenCenterY = location[1] + campaignView.getHeight() / 2;
            BBLogUtil.e(logTag, "screenY = " + location[1]);
        }
    }
}
