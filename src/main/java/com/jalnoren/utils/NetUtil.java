/*
 * Network helpers built on one OkHttpClient that createApi and the file downloader share, so both
 * use the same connection pool and dispatcher. Connectivity checks read the active network from
 * ConnectivityManager through the application context. The request helper turns a map into a JSON
 * body.
 */
package com.jalnoren.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.jalnoren.app.App;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 网络状态、请求体，以及全应用共用的 OkHttp 客户端
 */
public class NetUtil {

    public static final OkHttpClient CLIENT = new OkHttpClient();

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetActive() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    /**
     * "WIFI"、"MOBILE" 或 "NONE"
     */
    public static String getNetworkType() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Any connected network type other than Wi-Fi, such as Ethernet, is reported as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static RequestBody createRequestBody(Map<String, Object> map) {
        // A map of "id" to 5 becomes the body {"id":5}, sent as application/json in UTF-8.
        return RequestBody.create(JSON, new Gson().toJson(map));
    }

    /**
     * API 主机上的 Retrofit 接口（RxJava2 + Gson）
     */
    public static <T> T createApi(Class<T> api) {
        // Each call builds a new Retrofit on the shared client. The trailing slash is needed
        // because Retrofit rejects a base URL whose path does not end in one.
        return new Retrofit.Builder()
                .baseUrl(UrlUtil.getHost() + "/")
                .client(CLIENT)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(api);
    }
}
