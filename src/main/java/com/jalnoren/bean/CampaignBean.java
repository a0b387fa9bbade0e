/*
 * One campaign record. img is the path relative to the resource address, and imgPath is the only
 * settable field, holding the local image file that MainActivity decodes.
 */
package com.jalnoren.bean;

/**
 * 活动信息，imgPath 为图片下载后的本地路径
 */
public class CampaignBean {

    private String id;
    private String code;
    /**
     * 1:欢迎页活动 2:卡牌活动
     */
    private String type;
    /**
     * 图片相对资源地址的路径
     */
    private String img;
    private String imgPath;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
