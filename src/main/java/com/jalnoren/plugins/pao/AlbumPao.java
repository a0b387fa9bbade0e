/*
 * Asks the current activity for storage read and write permissions.
 */
package com.jalnoren.plugins.pao;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.jalnoren.app.App;

/**
 * 相册：存储权限
 */
public class AlbumPao {

    private static final int REQUEST_STORAGE_PERMISSION = 1002;

    public static void requestExternalStoragePermission() {
        Activity act = App.get().getCurAct();
        // Does nothing without a current activity or below API 23. The answer reaches that
        // activity's onRequestPermissionsResult with request code 1002.
        if (act != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            act.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
        }
    }
}
