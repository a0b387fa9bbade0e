/*
 * Receives the lifecycle of one download as a BaseDownloadInfo: start, pause, progress updates,
 * completion, or failure with a status code and message.
 */
package com.jalnoren.listeners;

import com.jalnoren.bean.BaseDownloadInfo;

/**
 * 下载回调，在下载线程中回调
 */
public interface DownloadListener {

    void onStart(BaseDownloadInfo info);

    void onPause(BaseDownloadInfo info);

    void onDownloading(BaseDownloadInfo info);

    void onCompleted(BaseDownloadInfo info);

    /**
     * @param code HTTP 状态码，IO 异常时为 -1
     */
    void onFailed(BaseDownloadInfo info, int code, String errorInfo);
}
