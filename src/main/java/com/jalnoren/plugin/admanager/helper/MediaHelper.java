/*
 * Caches raw media JSON per ad type in a map filled asynchronously by GET /ad/media/{type}. The
 * domestic and international methods issue the same request. Results land on the HTTP thread, so
 * getMedia returns null until a response arrives.
 */
package com.jalnoren.plugin.admanager.helper;

import com.jalnoren.utils.BBLogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告位素材：keeps the JSON of each ad type (BBAdSystemPao.getADData reads it)
 */
public class MediaHelper {

    private static final MediaHelper instance = new MediaHelper();

    /**
     * ConcurrentHashMap, because writes happen on the HTTP client's thread while reads come from
     * callers.
     */
    private final Map<String, String> mediaByType = new ConcurrentHashMap<>();

    public static MediaHelper getInstance() {
        return instance;
    }

    private MediaHelper() {
    }

    public void init() {
        // After clearing, getMedia returns null for every type until new requests complete.
        mediaByType.clear();
    }

    public void requestDomesticAd(String type) {
        request(type);
    }

    public void requestInternationalAd(String type) {
        request(type);
    }

    /** 某类型素材JSON，无则null */
    public String getMedia(String type) {
        return mediaByType.get(type);
    }

    private void request(String type) {
        AdHelper.get("/ad/media/" + type, (body, error) -> {
            if (body == null) {
                BBLogUtil.ad("media " + type + " fail:" + error);
                return;
            }
            // A later response for the same type replaces the earlier JSON, and a failed request
            // leaves any earlier value in place.
            mediaByType.put(type, body);
        });
    }
}
