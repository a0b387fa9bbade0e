/*
 * Declares the campaign HTTP calls as a Retrofit interface and builds their full addresses from
 * the API host. Every call takes its address through @Url, which replaces Retrofit's base URL, so
 * callers pair a method with the matching URL builder, such as saveHammer with getSaveHammerUrl.
 * One Api instance is created lazily and shared.
 */
package com.jalnoren.plugin.magicview.campaign.api;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.magicview.campaign.bean.CampaignResponseBean;
import com.jalnoren.plugin.magicview.campaign.bean.DinosaurCampaignSaveResult;
import com.jalnoren.plugin.magicview.campaign.bean.DinosaurCampaignUserNewInfoBean;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UrlUtil;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 活动接口，请求均传完整地址
 */
public class CampaignApiManage {

    private static Api api;

    public interface Api {
        @GET
        Observable<CampaignResponseBean> getCampaignList(@Url String url, @Query("type") String type, @Query("abGroup") String abGroup);

        @POST
        Observable<DinosaurCampaignUserNewInfoBean> getUserInfo(@Url String url, @Body RequestBody body);

        @POST
        Observable<DinosaurCampaignSaveResult> saveHammer(@Url String url, @Body RequestBody body);

        @GET
        Observable<BaseRespBean> delUserInfo(@Url String url);

        @GET
        Observable<BaseRespBean> delDayUserInfo(@Url String url);
    }

    public static String getBaseUrl() {
        return UrlUtil.getHost();
    }

    /**
     * synchronized so two first callers cannot both create the Api; later calls return the cached
     * instance.
     */
    public static synchronized Api getApi() {
        if (api == null) {
            api = NetUtil.createApi(Api.class);
        }
        return api;
    }

    public static String getSaveHammerUrl() {
        // A host value H yields H/holiday/saveHammer, so a host ending in a slash would produce a
        // double slash.
        return getBaseUrl() + "/holiday/saveHammer";
    }

    public static String getUserInfoUrl() {
        return getBaseUrl() + "/holiday/getUserInfo";
    }

    public static String getCampaignListUrl() {
        return getBaseUrl() + "/campaign/list";
    }
}
