/*
 * Retrofit interface that fetches ad data as an Observable of AdConfigBean. One shared instance is
 * created lazily through NetUtil.
 */
package com.jalnoren.plugin.admanager.dl;

import com.jalnoren.bean.AdConfigBean;
import com.jalnoren.utils.NetUtil;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * 广告数据接口（回插、激励视频、banner、原生）
 */
public interface AdManagerManager {

    @GET
    Observable<AdConfigBean> getBiapData(@Url String url,
                                         @Query("packageName") String packageName,
                                         @Query("country") String country,
                                         @Query("versionCode") String versionCode,
                                         @Query("platform") String platform,
                                         @Query("ageTime") long ageTime);

    static AdManagerManager getInstance() {
        return Holder.API;
    }

    /**
     * The holder defers creating the API until getInstance first touches it, and class
     * initialization ensures it is created only once.
     */
    final class Holder {
        private static final AdManagerManager API = NetUtil.createApi(AdManagerManager.class);
    }
}
