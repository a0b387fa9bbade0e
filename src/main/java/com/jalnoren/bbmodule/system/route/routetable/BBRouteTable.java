/*
 * Registry and base class for the route tables that the game engine calls by name. Constructing a
 * table registers it in a static map, and call looks the table up and passes it a new request
 * through route. Subclasses read parameters and send replies through the helpers, which all use
 * mRequest, so route must store a request first.
 */
package com.jalnoren.bbmodule.system.route.routetable;

import com.jalnoren.bbmodule.system.route.BBRouteConstant;
import com.jalnoren.bbmodule.system.route.BBRouteRequest;
import com.jalnoren.utils.BBLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由表基类：按表名登记，游戏引擎经 {@link #call} 发请求
 */
public class BBRouteTable {

    /**
     * Shared across threads, and every access locks on it. A later table with the same name
     * replaces the earlier one.
     */
    private static final Map<String, BBRouteTable> TABLES = new HashMap<>();

    /**
     * Only the latest request is kept; a new one replaces it, so replies go to the latest
     * callback.
     */
    protected BBRouteRequest mRequest;

    public BBRouteTable(String tableName) {
        synchronized (TABLES) {
            TABLES.put(tableName, this);
        }
    }

    /**
     * 游戏引擎入口：表名、方法名、JSON 参数、回复。未登记的表什么都不做
     */
    public static void call(String tableName, String methodName, String paramsJson, BBRouteRequest.Callback callback) {
        BBRouteTable table;
        synchronized (TABLES) {
            table = TABLES.get(tableName);
        }
        // Unknown table name: the callback is never invoked.
        if (table != null) {
            // Routed outside the lock, so a slow table does not block registration or other
            // lookups.
            table.route(new BBRouteRequest(tableName, methodName, paramsJson, callback));
        }
    }

    public void route(BBRouteRequest request) {
        mRequest = request;
    }

    protected int getInt(String key) {
        // Missing keys give the opt defaults, 0 for numbers and false for booleans.
        return mRequest.params.optInt(key);
    }

    protected String getString(String key) {
        return mRequest.params.optString(key);
    }

    protected boolean getBoolean(String key) {
        return mRequest.params.optBoolean(key);
    }

    protected double getDouble(String key) {
        // The default 0 is given explicitly; optDouble without a default returns NaN.
        return mRequest.params.optDouble(key, 0);
    }

    protected String getStringWithDefault(String key, String def) {
        return mRequest.params.optString(key, def);
    }

    protected int getIntWithDefault(String key, int def) {
        return mRequest.params.optInt(key, def);
    }

    protected void callbackBoolean(boolean value) {
        callbackValue(value);
    }

    protected void callbackInt(int value) {
        callbackValue(value);
    }

    protected void callbackLong(long value) {
        callbackValue(value);
    }

    protected void callbackString(String value) {
        callbackValue(value);
    }

    /**
     * 成功回复，值放在 data 中
     */
    private void callbackValue(Object value) {
        try {
            // Example: callbackInt(5) replies with code 0, message success and data 5. A null
            // string leaves data out, because JSONObject.put with null removes the key.
            callbackResult(new JSONObject(BBRouteConstant.success()).put("data", value).toString());
        } catch (JSONException e) {
            BBLogUtil.e("BBRoute", "callback " + mRequest.methodName + " failed: " + e.getMessage());
        }
    }

    protected void callbackResult(String json) {
        mRequest.reply(json);
    }
}
