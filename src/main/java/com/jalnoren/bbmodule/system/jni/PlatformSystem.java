/*
 * Static system actions that the game calls: sharing, browser, video, album, toasts, store page
 * and log lines. Actions that open another app build an Intent and go through start. start
 * launches from the current activity when there is one and logs launch failures instead of
 * throwing. Files handed to other apps are wrapped by ShareFileProvider with a read grant.
 */
package com.jalnoren.bbmodule.system.jni;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.jalnoren.app.App;
import com.jalnoren.app.ShareFileProvider;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.UIUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * 游戏调用的系统功能
 */
public class PlatformSystem {

    private static final String TAG = "PlatformSystem";
    /** PNG 结尾的 IEND 块 */
    private static final byte[] PNG_END = {0, 0, 0, 0, 0x49, 0x45, 0x4E, 0x44, (byte) 0xAE, 0x42, 0x60, (byte) 0x82};

    /**
     * 分享图片、文字与链接（系统分享面板）
     */
    public static void shareOne(int platform, String title, String text, String imagePath, String url, int a, int b) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // Text and link are joined with one space into a single extra.
        intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
        // The image is passed as a content URI; the read flag below lets the receiving app open
        // it.
        intent.putExtra(Intent.EXTRA_STREAM, ShareFileProvider.getUri(imagePath));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser always appears, titled with the share title.
        start(Intent.createChooser(intent, title));
    }

    public static void openBrowser(String url) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void playBoxMovie(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ShareFileProvider.getUri(path), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent);
    }

    public static void addGameLog(String msg, String versionCode, int type) {
        // Logged at error level under the GameLog tag.
        BBLogUtil.e("GameLog", "type=" + type + " version=" + versionCode + " " + msg);
    }

    public static void openAlbum() {
        // Goes through UIUtil.startActivityForResult rather than start, because a result is
        // expected.
        UIUtil.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
    }

    /**
     * 复制到公共 Pictures 目录并通知媒体扫描
     */
    public static void saveImageToAlbum(String path) {
        File src = new File(path);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The source file name is kept, so a picture with the same name in the album is
        // overwritten.
        File dest = new File(dir, src.getName());
        // Created before writing; mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            BBLogUtil.e(TAG, "saveImageToAlbum failed: " + e.getMessage());
            // On any read or write error the scan is skipped; a partly written copy can remain.
            return;
        }
        // Lets the gallery index the new file.
        MediaScannerConnection.scanFile(App.get(), new String[]{dest.getPath()}, null, null);
    }

    public static boolean isCurrentHaveSDCardPermission() {
        // Checked at call time, unlike App.writeSDCard, which is read once at startup.
        return App.get().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 群 key 取自 meta-data QQ_GROUP_KEY
     */
    public static void joinQQGroup() {
        // The meta-data value is appended to a fixed URL, and the launch goes through start.
        String key = App.getMetaData().getString("QQ_GROUP_KEY", "");
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
                + "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key)));
    }

    public static boolean isCompletePng(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // A file shorter than the marker cannot end with it.
            if (file.length() < PNG_END.length) {
                return false;
            }
            byte[] end = new byte[PNG_END.length];
            // Example: for a 1000-byte file, the read starts at 1000 minus PNG_END.length and
            // covers the rest of the file.
            file.seek(file.length() - end.length);
            file.readFully(end);
            return Arrays.equals(end, PNG_END);
        } catch (IOException e) {
            // A missing or unreadable file counts as incomplete.
            return false;
        }
    }

    public static void showToast(String s) {
        // The Toast is created inside the posted task, not on the caller's thread.
        UIUtil.postTaskSafely(() -> Toast.makeText(App.get(), s, Toast.LENGTH_SHORT).show());
    }

    public static void showToastLong(String s) {
        UIUtil.postTaskSafely(() -> Toast.makeText(App.get(), s, Toast.LENGTH_LONG).show());
    }

    public static void giveMePraise(String appKey) {
        // appKey is used as the package id on the store page.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appKey)));
    }

    /**
     * 从当前 activity 启动，没有时用 App 新开任务
     */
    private static void start(Intent intent) {
        // This may be a paused activity, because App clears it only on destroy.
        Activity act = App.get().getCurAct();
        try {
            if (act != null) {
                act.startActivity(intent);
            } else {
                // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK.
                App.get().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (RuntimeException e) {
            // 无可处理的应用
            BBLogUtil.e(TAG, "start " + intent + " failed: " + e.getMessage());
        }
    }
}
