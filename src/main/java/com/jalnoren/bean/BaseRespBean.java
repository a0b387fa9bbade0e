/*
 * Generic response carrying a status and an info string, both read-only.
 */
package com.jalnoren.bean;

/**
 * 通用接口返回
 */
public class BaseRespBean {

    private String status;
    private String info;

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }
}
