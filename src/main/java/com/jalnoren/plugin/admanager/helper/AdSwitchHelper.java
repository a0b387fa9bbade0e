/*
 * Fetches ad switches from the server and saves each one to SpUtil under its own key, then reports
 * to the ISwitchCallback on the HTTP thread. Values are saved only when the status is "1".
 * Malformed JSON, a missing field or a non-string value ends in onFail.
 */
package com.jalnoren.plugin.admanager.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnoren.plugin.admanager.interfaces.ISwitchCallback;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.SpUtil;

import java.util.Map;

/**
 * 广告开关：{"status":"1","data":{key: value}}; each switch is saved under its key (SwitchUtil,
 * BusinessAdUtil and OpenScreenHelper read them)
 */
public class AdSwitchHelper {

    private static final AdSwitchHelper instance = new AdSwitchHelper();

    public static AdSwitchHelper getInstance() {
        return instance;
    }

    private AdSwitchHelper() {
    }

    public void requestSwitch(ISwitchCallback cb) {
        AdHelper.get("/ad/switch", (body, error) -> {
            if (body == null) {
                BBLogUtil.ad("ad switch fail:" + error);
                cb.onFail(error);
                return;
            }
            try {
                JsonObject json = JsonParser.parseString(body).getAsJsonObject();
                // A missing status makes json.get return null, and the resulting
                // NullPointerException is caught below as bad data.
                String status = json.get("status").getAsString();
                if (!"1".equals(status)) {
                    cb.onFail("status " + status);
                    return;
                }
                // Entries are written one by one, so a bad value partway through leaves the
                // earlier keys saved when onFail is called.
                for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("data").entrySet()) {
                    // getAsString throws for a nested object or a JSON null value, and that
                    // exception lands in the catch below.
                    SpUtil.putString(entry.getKey(), entry.getValue().getAsString());
                }
            } catch (RuntimeException e) {
                BBLogUtil.ad("ad switch bad data:" + e.getMessage());
                // String.valueOf turns a null exception message into "null", so onFail never
                // receives null.
                cb.onFail(String.valueOf(e.getMessage()));
                return;
            }
            BBLogUtil.ad("ad switch saved");
            cb.onSuccess();
        });
    }
}
