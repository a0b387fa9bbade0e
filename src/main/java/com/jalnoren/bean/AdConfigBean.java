package com.jalnoren.bean;

import java.util.List;
import java.util.Map;

/**
 * 广告配置接口返回：data[0] maps a list name (or ad type) to its configs
 */
public class AdConfigBean {

    private String status;
    private List<Map<String, List<AdConfigItemBean>>> data;

    public String getStatus() {
        return status;
    }

    public List<Map<String, List<AdConfigItemBean>>> getData() {
        return data;
    }
}
