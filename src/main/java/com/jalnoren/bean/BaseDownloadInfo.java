/*
 * Progress of one download: url and path are fixed, while totalSize and readSize are updated in
 * place. Example: readSize 512 of totalSize 1024 is half done; with totalSize -1 no fraction can
 * be formed.
 */
package com.jalnoren.bean;

/**
 * 下载进度信息，回调给 DownloadListener
 */
public class BaseDownloadInfo {

    private final String url;
    private final String path;
    /**
     * 文件总大小，未知时为 -1
     */
    public long totalSize = -1;
    /**
     * 已下载大小
     */
    public long readSize;

    public BaseDownloadInfo(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }
}
