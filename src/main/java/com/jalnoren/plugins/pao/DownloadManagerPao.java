/*
 * Downloads a URL to a file on the shared OkHttp client and reports progress through a
 * DownloadListener. onStart fires on the calling thread before the request is queued. Progress,
 * completion and failure fire on OkHttp's worker thread, so listeners must switch threads before
 * touching views. Data goes to a temporary file that is renamed into place only after the whole
 * body is written.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.bean.BaseDownloadInfo;
import com.jalnoren.listeners.DownloadListener;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载，OkHttp 线程中下载并回调
 */
public class DownloadManagerPao {

    /**
     * 下载文件的保存路径：dir + name + ext
     */
    public static String getFilePath(String url, String ext, String name, String dir) {
        // Plain concatenation, so dir must end with a separator: dir "/data/x/", name "a" and ext
        // ".zip" give "/data/x/a.zip".
        return dir + name + ext;
    }

    /**
     * 先写入 path + ".tmp"，完成后重命名为 path
     *
     * @param flag 未使用（调用方均传 false）
     */
    public static void startSimpleDownload(String url, final String path, boolean flag, final DownloadListener listener) {
        final BaseDownloadInfo info = new BaseDownloadInfo(url, path);
        listener.onStart(info);
        NetUtil.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, such as no connection or a timeout, report code -1.
                fail(info, -1, e.toString(), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response body on every path, including the early
                // return for an unsuccessful status.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful()) {
                        fail(info, response.code(), response.message(), listener);
                        return;
                    }
                    File file = new File(path);
                    File tmp = new File(path + ".tmp");
                    file.getParentFile().mkdirs();
                    // The length is -1 when the server sends none, so readSize over totalSize is a
                    // progress fraction only when this is positive.
                    info.totalSize = body.contentLength();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                            info.readSize += len;
                            // Called once per chunk of at most 8192 bytes.
                            listener.onDownloading(info);
                        }
                    }
                    // Only a successful rename reports completion. A failed rename removes the
                    // temp file and reports code -1 through the catch below.
                    if (!tmp.renameTo(file)) {
                        tmp.delete();
                        throw new IOException("rename failed: " + path);
                    }
                    listener.onCompleted(info);
                } catch (IOException e) {
                    fail(info, -1, e.toString(), listener);
                }
            }
        });
    }

    private static void fail(BaseDownloadInfo info, int code, String error, DownloadListener listener) {
        BBLogUtil.e("download failed:" + info.getUrl() + " " + code + " " + error);
        listener.onFailed(info, code, error);
    }
}
