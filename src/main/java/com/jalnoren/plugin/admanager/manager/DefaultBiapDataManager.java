/*
 * Loads the bundled default ad config JSON on first use, caches it, and returns the config list
 * for an age group and ad type. A missing or unreadable file leaves an empty map, so every lookup
 * returns null instead of failing.
 */
package com.jalnoren.plugin.admanager.manager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jalnoren.app.App;
import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.utils.BBLogUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地默认广告数据（assets/default_biap.json）：by age group ("lowAge" / "normal"), then by ad type
 * ("21" 回插, "23" 激励视频, "2" 原生, "17" banner)
 */
public class DefaultBiapDataManager {

    private static final String FILE = "default_biap.json";
    /**
     * The TypeToken keeps the nested generic type, which Gson needs to build the maps and lists of
     * AdConfigItemBean.
     */
    private static final Type TYPE = new TypeToken<Map<String, Map<String, List<AdConfigItemBean>>>>() {
    }.getType();

    /**
     * Filled on the first getDefaultList call and reused afterwards.
     */
    private Map<String, Map<String, List<AdConfigItemBean>>> defaults;

    /**
     * 默认配置，无则null
     */
    public List<AdConfigItemBean> getDefaultList(boolean isLowAge, String type) {
        if (defaults == null) {
            defaults = load();
        }
        // isLowAge picks "lowAge" and false picks "normal"; for example, (false, "17") reads the
        // normal group's "17" list.
        Map<String, List<AdConfigItemBean>> group = defaults.get(isLowAge ? "lowAge" : "normal");
        return group == null ? null : group.get(type);
    }

    private Map<String, Map<String, List<AdConfigItemBean>>> load() {
        // try-with-resources closes the asset stream on every path.
        try (Reader reader = new InputStreamReader(App.get().getAssets().open(FILE), StandardCharsets.UTF_8)) {
            Map<String, Map<String, List<AdConfigItemBean>>> map = new Gson().fromJson(reader, TYPE);
            // Gson returns null for an empty file, which falls through to the empty map.
            if (map != null) {
                return map;
            }
        } catch (IOException | JsonParseException e) {
            BBLogUtil.e("DefaultBiapDataManager", "read " + FILE + " fail:" + e.getMessage());
        }
        return new HashMap<>();
    }
}
