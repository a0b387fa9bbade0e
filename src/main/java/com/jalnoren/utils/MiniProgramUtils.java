/*
 * Launches a WeChat mini program through the WeChat open SDK and returns the result of sending the
 * request.
 */
package com.jalnoren.utils;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 打开微信小程序
 */
public class MiniProgramUtils {

    /**
     * @param type   0 正式版，1 开发版，2 体验版
     * @param appId  应用在微信开放平台的 AppId
     * @param miniId 小程序原始 id
     */
    public static boolean openMiniProgram(Context context, int type, String appId, String miniId, String path) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        // Without WeChat installed, nothing is sent; the failure is only logged and returned as
        // false.
        if (!api.isWXAppInstalled()) {
            BBLogUtil.e("MiniProgram", "WeChat not installed");
            return false;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniId;
        req.path = path;
        req.miniprogramType = type;
        return api.sendReq(req);
    }
}
