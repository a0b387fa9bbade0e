/*
 * Maps the server's numeric advertiser and ad-format codes to names. It also performs the
 * asynchronous GET shared by the config, switch, IP and media helpers. get passes a body for a
 * successful response that has one, and otherwise passes null with an error text. Null or unknown
 * codes map to "", which BannerHelper.filterBanners treats as an unsupported advertiser.
 */
package com.jalnoren.plugin.admanager.helper;

import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.UrlUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 广告商/广告形式名称，以及广告接口共用的请求
 */
public class AdHelper {

    /** 请求结果：body is null on failure, with the reason in error */
    interface OnResult {
        void onResult(String body, String error);
    }

    /**
     * Never returns null: a null or unlisted code gives "", so callers can call isEmpty() without
     * a null check.
     */
    public static String getAdvertiserName(String type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case "1":
                return "GDT";
            case "2":
                return "BAIDU";
            case "3":
                return "TT";
            case "4":
                return "VIVO";
            case "32":
                return "SPLASH";
            case "99":
                return "BB";
        }
        return "";
    }

    /**
     * For example, format "5" gives "Splash", while null or an unlisted code gives "".
     */
    public static String getAdFormatName(String format) {
        if (format == null) {
            return "";
        }
        switch (format) {
            case "1":
                return "Banner";
            case "2":
                return "Interstitial";
            case "3":
                return "Native";
            case "5":
                return "Splash";
            case "7":
                return "Default";
        }
        return "";
    }

    /**
     * GET {host}{path} on an OkHttp thread
     */
    static void get(String path, OnResult result) {
        // Every caller passes a path beginning with "/", which is appended directly to UrlUtil's
        // host.
        Request request = new Request.Builder().url(UrlUtil.getHost() + path).build();
        NetUtil.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection errors and timeouts; the exception message handed on can be
                // null.
                result.onResult(null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // try-with-resources closes the body on every branch, and the body can be read
                // only once, here through string().
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        result.onResult(body.string(), null);
                    } else {
                        // A non-2xx status gives an error text such as "HTTP 404" and no body.
                        result.onResult(null, "HTTP " + response.code());
                    }
                }
            }
        });
    }
}
