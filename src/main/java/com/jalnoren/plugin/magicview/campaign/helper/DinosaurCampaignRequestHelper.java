/*
 * Sends the dinosaur campaign's network requests and turns the replies into calls on
 * DinosaurCampaignManager. Each request is built through CampaignApiManage, subscribed on the
 * RxJava io scheduler, and answered in a BBResponseObserver whose failure branch only logs.
 * fetchUserInfo uses the user's campaign state to decide whether the manager clears its run-time
 * record, shows the hammer animation or starts a fresh run timer. saveHammer adds one hammer and,
 * on success, shows the animation and calls fetchUserInfo again, so a new timer starts only while
 * the limits still allow it. The two clear methods call test delete endpoints and only log the
 * outcome.
 */
package com.jalnoren.plugin.magicview.campaign.helper;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.magicview.campaign.api.CampaignApiManage;
import com.jalnoren.plugin.magicview.campaign.bean.DinosaurCampaignSaveResult;
import com.jalnoren.plugin.magicview.campaign.bean.DinosaurCampaignUserInfo;
import com.jalnoren.plugin.magicview.campaign.bean.DinosaurCampaignUserNewInfoBean;
import com.jalnoren.plugin.magicview.campaign.manager.DinosaurCampaignManager;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.NetUtil;
import com.google.gson.Gson;
import com.sinyee.jalnoren.bbnetwork.BBResponseObserver;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * <br>功能简述: 恐龙2期活动网络请求帮助类
 */
public class DinosaurCampaignRequestHelper {

    /**
     * Builds the day-data delete URL by appending a fixed path to the campaign base URL;
     * clearDayUserInfo is its only caller.
     */
    private static String getDelDayUserInfoUrl() {
        String host = CampaignApiManage.getBaseUrl();
        return host + "/holiday/testDelDayUserInfo";
    }

    /**
     * Sends the day-data delete request and returns at once; the reply is only logged, and no
     * local state changes either way.
     */
    public static void clearDayUserInfo() {
        CampaignApiManage.getApi().delDayUserInfo(getDelDayUserInfoUrl()).subscribeOn(Schedulers.io())
                .subscribe(new BBResponseObserver<BaseRespBean>() {
                    @Override
                    public void onSuccess(BaseRespBean baseRespBean) {
                        super.onSuccess(baseRespBean);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "清除数据请求成功");
                    }

                    @Override
                    public void onFail(Response<BaseRespBean> response, Throwable error) {
                        super.onFail(response, error);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "清除数据请求失败:" + error.toString());
                    }
                });
    }

    /**
     * The manager calls this once the single run time has reached its limit. A status other than 1
     * drops the local run record, so no more time counts until a later user-info fetch starts a
     * new timer.
     */
    public static void saveHammer() {
        Map<String, Object> requestBody = new HashMap<>();
        //每次统一加1个锤子
        requestBody.put("lengthHammer", 1);
        RequestBody body = NetUtil.createRequestBody(requestBody);
        CampaignApiManage.getApi().saveHammer(CampaignApiManage.getSaveHammerUrl(), body).subscribeOn(Schedulers.io())
                .subscribe(new BBResponseObserver<DinosaurCampaignSaveResult>() {
                    @Override
                    public void onSuccess(DinosaurCampaignSaveResult info) {
                        super.onSuccess(info);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "保存锤子 onSuccess");
                        // A null body is logged and ignored, leaving the run record as it is.
                        if (info == null) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "baseRespBean == null");
                            return;
                        }
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "保存锤子请求成功:data =" + new Gson().toJson(info));
                        // Status 1 is the only success; any other status clears the run-time data,
                        // so time already counted is not reused for another save.
                        if (info.getStatus() != 1) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "保存锤子失败:info =" + info.getInfo());
                            //请求数据错误，清除数据
                            DinosaurCampaignManager.getInstance().clearData();
                            return;
                        }
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "保存锤子成功");
                        //保存成功，显示锤子
                        DinosaurCampaignManager.getInstance().showHammerAnimation();
                        // Refetches user info so handleUserInfo rechecks the hammer limits; if the
                        // refreshed data shows lengthHammer at 2 or more, the data is cleared
                        // instead of a new timer being started.
                        fetchUserInfo(false);
                    }

                    @Override
                    public void onFail(Response<DinosaurCampaignSaveResult> response, Throwable error) {
                        super.onFail(response, error);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "保存锤子请求失败:" + error.toString());
                    }
                });
    }

    /**
     * isH5 adds source=H5 to the request body; otherwise the body is built from an empty map.
     */
    public static void fetchUserInfo(final boolean isH5) {
        Map<String, Object> map = new HashMap<>();
        if (isH5) {
            map.put("source", "H5");
        }
        RequestBody body = NetUtil.createRequestBody(map);
        CampaignApiManage.getApi().getUserInfo(CampaignApiManage.getUserInfoUrl(), body).subscribeOn(Schedulers.io())
                .subscribe(new BBResponseObserver<DinosaurCampaignUserNewInfoBean>() {
                    @Override
                    public void onSuccess(DinosaurCampaignUserNewInfoBean baseRespBean) {
                        super.onSuccess(baseRespBean);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "用户数据 onSuccess");
                        if (baseRespBean == null) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "baseRespBean == null");
                            return;
                        }
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "用户数据:data =" + new Gson().toJson(baseRespBean));
                        // Unlike saveHammer, a non-1 status here returns without clearing the run
                        // data.
                        if (baseRespBean.getStatus() != 1) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "getStatus() != 1");
                            return;
                        }
                        DinosaurCampaignUserInfo data = baseRespBean.getData();
                        if (data == null) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "getData()==null");
                            return;
                        }
                        // Only a campaign that is open and not ended reaches handleUserInfo; both
                        // other cases clear the same run data.
                        if (!data.isOpen()) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "用户未参与活动");
                            //活动未开启，初始化单次时长数据状态数据
                            DinosaurCampaignManager.getInstance().clearData();
                            return;
                        }
                        if (data.isEnd()) {
                            BBLogUtil.e(DinosaurCampaignManager.logTag, "活动已经结束");
                            //活动已经结束，清除单次时长数据状态数据
                            DinosaurCampaignManager.getInstance().clearData();
                            return;
                        }
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "用户已参与活动");
                        // getUserInfo may be null, and handleUserInfo then does nothing.
                        handleUserInfo(data.getUserInfo());
                    }

                    @Override
                    public void onFail(Response<DinosaurCampaignUserNewInfoBean> response, Throwable error) {
                        super.onFail(response, error);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "用户数据请求失败:" + error.toString());
                    }
                });
    }

    /**
     * Applies the checks in a fixed order: total hammers, then the active-hammer animation, then
     * the daily and length limits; a new run timer starts only if no limit is reached. Example:
     * hammer 10, dayHammer 3 may show the animation, then clears data because 3 >= dayHammerLimit.
     */
    private static void handleUserInfo(DinosaurCampaignUserInfo.UserInfoBean data) {
        if (data == null) {
            return;
        }
        // At maxHammer 30 or more the method stops here, so an active hammer is not shown either.
        if (data.getHammer() >= DinosaurCampaignRequestHelper.maxHammer) {
            BBLogUtil.e(DinosaurCampaignManager.logTag, "锤子超过" + DinosaurCampaignRequestHelper.maxHammer + "个");
            DinosaurCampaignManager.getInstance().clearData();
            //锤子总数量到达上限，清空单次时长记录
            return;
        }
        // There is no return here, so the limit checks below still run after the animation
        // request.
        if (data.isGetHammer()) {
            BBLogUtil.e(DinosaurCampaignManager.logTag, "有活跃锤子");
            DinosaurCampaignManager.getInstance().showHammerAnimation();
        }
        // Either limit is enough. For example, dayHammer 2 with lengthHammer 2 clears the data,
        // because 2 >= lengthHammerLimit.
        if (data.getDayHammer() >= DinosaurCampaignRequestHelper.dayHammerLimit || data.getLengthHammer() >= DinosaurCampaignRequestHelper.lengthHammerLimit) {
            BBLogUtil.e(DinosaurCampaignManager.logTag, "锤子数量获取已达上限");
            DinosaurCampaignManager.getInstance().clearData();
            //锤子数量获取已达上限，清空单次时长记录
            return;
        }
        // startRunTimer replaces any existing run record with a zeroed one and restarts the clock,
        // so each pass that reaches here counts from zero.
        BBLogUtil.e(DinosaurCampaignManager.logTag, "还能获取时长锤子");
        //触发时长累计条件
        DinosaurCampaignManager.getInstance().startRunTimer();
    }

    /**
     * Same pattern as getDelDayUserInfoUrl, but for the test endpoint that deletes the whole user
     * record.
     */
    private static String getDelUserInfoUrl() {
        String host = CampaignApiManage.getBaseUrl();
        return host + "/holiday/testDelUserInfo";
    }

    /**
     * Like clearDayUserInfo it only logs the reply, and it logs the same messages, so the log
     * alone does not show which delete ran.
     */
    public static void clearUserInfo() {
        CampaignApiManage.getApi().delUserInfo(getDelUserInfoUrl()).subscribeOn(Schedulers.io())
                .subscribe(new BBResponseObserver<BaseRespBean>() {
                    @Override
                    public void onSuccess(BaseRespBean baseRespBean) {
                        super.onSuccess(baseRespBean);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "清除数据请求成功");
                    }

                    @Override
                    public void onFail(Response<BaseRespBean> response, Throwable error) {
                        super.onFail(response, error);
                        BBLogUtil.e(DinosaurCampaignManager.logTag, "清除数据请求失败:" + error.toString());
                    }
                });
    }

    /**
     * Upper bound on the total hammer count; once it is reached, handleUserInfo clears data and
     * never starts the timer.
     */
    private static final int maxHammer = 30;

    /**
     * 静止时长锤子活动最大限制
     */
    private static final int lengthHammerLimit = 2;
    /**
     * 每日获取时长锤子
     */
    private static final int dayHammerLimit = 3;


}
