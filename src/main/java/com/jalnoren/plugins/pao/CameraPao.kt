/*
 * Checks and requests the camera permission and starts the system camera.
 */
package com.jalnoren.plugins.pao

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import com.jalnoren.app.App
import com.jalnoren.utils.UIUtil

/**
 * 相机：权限与拍照
 */
class CameraPao {
    companion object {
        private const val REQUEST_CAMERA_PERMISSION = 1001

        /**
         * Checks against the application context, so it works even when no activity is current.
         */
        fun hasCameraPermission(): Boolean =
            App.get().checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

        fun requestCameraPermission() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Skipped silently when no activity is current; otherwise the result arrives in
                // that activity's onRequestPermissionsResult with code 1001.
                App.get().getCurAct()?.requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
            }
        }

        /** 结果（缩略图）回到当前 activity 的 onActivityResult */
        fun takePickture() {
            UIUtil.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
        }
    }
}
