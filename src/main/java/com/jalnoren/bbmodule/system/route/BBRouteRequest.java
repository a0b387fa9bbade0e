/*
 * Holds one route call from the game engine: the target table, the method, the parsed parameters
 * and the reply channel. The constructor never leaves params null, and reply does nothing when no
 * callback was given.
 */
package com.jalnoren.bbmodule.system.route;

import android.text.TextUtils;

import com.jalnoren.utils.BBLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏引擎发来的一次路由请求
 */
public class BBRouteRequest {

    /**
     * 回复通道，收到一个 JSON 字符串
     */
    public interface Callback {
        void onResult(String json);
    }

    public final String tableName;
    public final String methodName;
    /** 参数，空或无法解析时为空对象 */
    public final JSONObject params;
    public final Callback callback;

    public BBRouteRequest(String tableName, String methodName, String paramsJson, Callback callback) {
        this.tableName = tableName;
        this.methodName = methodName;
        this.callback = callback;
        JSONObject json = new JSONObject();
        // Null or empty input skips parsing and keeps the empty object.
        if (!TextUtils.isEmpty(paramsJson)) {
            try {
                json = new JSONObject(paramsJson);
            } catch (JSONException e) {
                // Malformed JSON is logged and replaced by the empty object.
                BBLogUtil.e("BBRoute", "bad params of " + methodName + ": " + paramsJson);
            }
        }
        this.params = json;
    }

    public void reply(String json) {
        if (callback != null) {
            callback.onResult(json);
        }
    }
}
