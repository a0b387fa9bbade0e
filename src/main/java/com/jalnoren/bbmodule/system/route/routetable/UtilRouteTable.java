/*
 * Dispatches util-module route requests by method name to handlers that read named parameters from
 * the request, call into PlatformSystem, the camera and album helpers, or Android system services,
 * and reply through the base table's callback methods. route first hands the request to the base
 * class and then switches on methodName; each private handler is reached only through that switch.
 * Handlers with required parameters check them first and reply with a parameter error instead of
 * calling the platform, and most action handlers report success as soon as the platform call
 * returns.
 */
package com.jalnoren.bbmodule.system.route.routetable;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bbmodule.system.jni.PlatformSystem;
import com.jalnoren.bbmodule.system.route.BBRouteConstant;
import com.jalnoren.bbmodule.system.route.BBRouteRequest;
import com.jalnoren.managers.AppKeyManager;
import com.jalnoren.plugins.pao.AlbumPao;
import com.jalnoren.plugins.pao.CameraPao;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.BitmapUtil;
import com.jalnoren.utils.MiniProgramUtils;
import com.jalnoren.utils.NetUtil;
import com.jalnoren.utils.NotchScreenUtil;
import com.jalnoren.utils.SdUtil;
import com.jalnoren.utils.UIUtil;

import java.io.IOException;

/**
 * Description：Util 模块路由表
 */
public class UtilRouteTable extends BBRouteTable {

    public UtilRouteTable(String tableName) {
        super(tableName);
    }

    @Override
    public void route(BBRouteRequest request) {
        // The base route runs before the switch, so anything it does with the request is done
        // before a handler reads parameters or sends a callback.
        super.route(request);
        // Some route names differ from the handler names, e.g. giveMePraise goes to givePraise and
        // imageScaleByPercentage goes to scaleImageByPercentage; changing a case string changes
        // the name that callers must send.
        switch (request.methodName) {
            case "needLimitMemoryUsage":
                // 是否需要限制内存
                needLimitMemoryUsage();
                break;
            case "supportBundle":
                // 是否支持bundle
                supportBundle();
                break;
            case "shareOne":
                // 分享给指定平台
                shareOne();
                break;
            case "openBrowser":
                // 打开浏览器
                openBrowser();
                break;
            case "playBoxMovie":
                // 播放内嵌视频
                playBoxMovie();
                break;
            case "addGameLog":
                // 添加游戏日志
                addGameLog();
                break;
            case "openAlbum":
                // 打开手机相册
                openAlbum();
                break;
            case "saveImageToAlbum":
                // 保存图片到手机相册
                saveImageToAlbum();
                break;
            case "isCurrentHaveSDCardPermission":
                // 当前应用是否拥有 SD 卡权限
                isCurrentHaveSDCardPermission();
                break;
            case "joinQQGroup":
                // 加入 QQ 群
                joinQQGroup();
                break;
            case "hasNotch":
                // 判断是否为刘海屏
                hasNotch();
                break;
            case "getNotchSize":
                // 获取刘海尺寸
                getNotchSize();
                break;
            case "getSystemVersion":
                // 获得系统的版本
                getSystemVersion();
                break;
            case "getNetworkType":
                // 获得当前网络状态
                getNetworkType();
                break;
            case "getAvailMemory":
                // 获得系统可用内存
                getAvailMemory();
                break;
            case "getTotalMemory":
                // 获取系统总内存
                getTotalMemory();
                break;
            case "isCompletePng":
                // 判断图片是否完整
                isCompletePng();
                break;
            case "showToast":
                // 弹出 Toast 窗口
                showToast();
                break;
            case "giveMePraise":
                // 好评应用
                givePraise();
                break;
            case "imageScaleByPercentage":
                // 根据百分比缩放图片
                scaleImageByPercentage();
                break;
            case "imageScaleBySize":
                // 根据尺寸缩放图片
                scaleImageBySize();
                break;
            case "getSDAvailableSizeByte":
                // 获得 SD 卡的可用空间大小(Byte)
                getSDAvailableSizeByte();
                break;
            case "openMiniProgram":
                // 打开小程序
                openMiniProgram();
                break;
            case "hasCameraPermission":
                // 是否有相机权限
                hasCameraPermission();
                break;
            case "requestCameraPermission":
                // 申请相机权限
                requestCameraPermission();
                break;
            case "takePickture":
                // 拍照
                takePickture();
                break;
            case "requestExternalStoragePermission":
                // 申请外部读写权限
                requestExternalStoragePermission();
                break;
            // Unknown method names end here, and this class sends no callback for them.
            default:
                break;
        }
    }

    private void needLimitMemoryUsage() {
        callbackBoolean(UIUtil.needLimitMemoryUsage());
    }

    private void supportBundle() {
        // Reads the SUPPORT_BUNDLE flag from the application meta-data; when the key is absent the
        // answer is false.
        callbackBoolean(App.getMetaData().getBoolean("SUPPORT_BUNDLE", false));
    }
        
    private void shareOne() {
        int model = getInt("platform");
        String title = getString("title");
        String text = getString("text");
        String imagePath = getString("imagePath");
        String url = getString("url");
        // All five parameters are required and a platform of 0 counts as missing, so a request
        // with platform 3 but an empty url is rejected with a parameter error and nothing is
        // shared.
        if (model == 0 || TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(imagePath) || TextUtils.isEmpty(url)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            // The two trailing arguments are always passed as 0.
            PlatformSystem.shareOne(model, title, text, imagePath, url, 0, 0);
            callbackResult(BBRouteConstant.success());
        }
    }

    private void openBrowser() {
        String url = getString("url");
        if (TextUtils.isEmpty(url)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            PlatformSystem.openBrowser(url);
            callbackResult(BBRouteConstant.success());
        }
    }

    private void playBoxMovie() {
        String path = getString("filePath");
        if (TextUtils.isEmpty(path)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            PlatformSystem.playBoxMovie(path);
            callbackResult(BBRouteConstant.success());
        }
    }

    private void addGameLog() {
        String msg = getString("msg");
        if (TextUtils.isEmpty(msg)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            // The version code sent with every log is the fixed string "0"; only msg is checked,
            // and type is passed through as read.
            String version_code = "0";
            int errorType = getInt("type");
            PlatformSystem.addGameLog(msg, version_code, errorType);
            callbackResult(BBRouteConstant.success());
        }
    }

    private void openAlbum() {
        PlatformSystem.openAlbum();
        // Success is reported as soon as the album is asked to open, and no picked image comes
        // back through this callback.
        callbackResult(BBRouteConstant.success());
    }

    private void saveImageToAlbum() {
        String path = getString("filePath");
        if (TextUtils.isEmpty(path)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            PlatformSystem.saveImageToAlbum(path);
            callbackResult(BBRouteConstant.success());
        }
    }

    private void isCurrentHaveSDCardPermission() {
        callbackBoolean(PlatformSystem.isCurrentHaveSDCardPermission());
    }

    private void joinQQGroup() {
        PlatformSystem.joinQQGroup();
        callbackResult(BBRouteConstant.success());
    }

    private void hasNotch() {
        boolean hasNotch = NotchScreenUtil.hasNotch(App.get());
        callbackBoolean(hasNotch);
    }

    private void getNotchSize() {
        int notchHeight = NotchScreenUtil.getNotchSize(App.get());
        callbackInt(notchHeight);
    }

    private void getSystemVersion() {
        callbackString(Build.VERSION.RELEASE);
    }

    private void getNetworkType() {
        callbackString(NetUtil.getNetworkType());
    }

    private void getAvailMemory() {
        // getMemoryInfo fills the fresh MemoryInfo; if the activity service is unavailable, the
        // reply is 0 sent through callbackInt rather than callbackLong.
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(outInfo);
            callbackLong(outInfo.availMem);
        } else {
            callbackInt(0);
        }
    }

    private void getTotalMemory() {
        // Same lookup as getAvailMemory, but it reports totalMem instead of availMem.
        ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(outInfo);
            callbackLong(outInfo.totalMem);
        } else {
            callbackInt(0);
        }
    }

    private void isCompletePng() {
        String path = getString("filePath");
        if (TextUtils.isEmpty(path)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            // The boolean from PlatformSystem is returned directly; an empty path gives a
            // parameter error rather than false.
            boolean isComplete = PlatformSystem.isCompletePng(path);
            callbackBoolean(isComplete);
        }
    }

    private void showToast() {
        String toastStr = getString("toastStr");
        // isLongToast selects the long-duration toast; when the flag is false the short one is
        // shown.
        boolean isLongToast = getBoolean("isLongToast");
        if (TextUtils.isEmpty(toastStr)) {
            callbackResult(BBRouteConstant.paramError());
        } else {
            if (isLongToast) {
                PlatformSystem.showToastLong(toastStr);
            } else {
                PlatformSystem.showToast(toastStr);
            }
            callbackResult(BBRouteConstant.success());
        }
    }

    private void givePraise() {
        String appKey = getString("appKey");
        if (TextUtils.isEmpty(appKey)){
            callbackResult(BBRouteConstant.paramError());
        } else {
            PlatformSystem.giveMePraise(appKey);
            callbackResult(BBRouteConstant.success());
        }
    }

    private void scaleImageByPercentage() {
        String pathIn = getString("pathIn");
        String pathOut = getString("pathOut");
        double scale = getDouble("scale");
        // Only a scale of exactly 0 is rejected; any other value, e.g. 0.5, is narrowed to 0.5f
        // and applied to the image at pathIn, with the output going to pathOut.
        if (TextUtils.isEmpty(pathIn) || TextUtils.isEmpty(pathOut) || scale == 0){
            callbackResult(BBRouteConstant.paramError());
        } else {
            try {
                BitmapUtil.scaleImage(App.get().curActivity,pathIn,pathOut,(float) scale);
                callbackResult(BBRouteConstant.success());
            } catch (IOException e) {
                callbackResult(BBRouteConstant.failure());
                e.printStackTrace();
            }
        }
    }

    private void scaleImageBySize() {
        String pathIn = getString("pathIn");
        String pathOut = getString("pathOut");
        double width = getDouble("width");
        double height = getDouble("height");
        // Both paths must be non-empty and both dimensions non-zero.
        if (TextUtils.isEmpty(pathIn) || TextUtils.isEmpty(pathOut) || width == 0 || height == 0){
            callbackResult(BBRouteConstant.paramError());
        } else {
            try {
                // Width and height arrive as doubles and are cast to int, which drops the
                // fraction, e.g. 120.9 becomes 120.
                BitmapUtil.scaleImage(App.get().curActivity,pathIn,pathOut,(int) width,(int) height);
                callbackResult(BBRouteConstant.success());
            } catch (IOException e) {
                callbackResult(BBRouteConstant.failure());
                e.printStackTrace();
            }
        }
    }

    private void getSDAvailableSizeByte() {
        if (ApkUtil.isInternationalApp()) {
            // The argument is 200 * 1000 * 1000 = 200,000,000 for international builds and
            // 300,000,000 otherwise; both values fit in an int, and SdUtil's long result is passed
            // straight to the callback.
            callbackLong(SdUtil.getGameSDAvailableSizeByte(200 * 1000 * 1000));
        } else {
            callbackLong(SdUtil.getGameSDAvailableSizeByte(300 * 1000 * 1000));
        }
    }

    private void openMiniProgram(){
        // The app id comes from AppKeyManager using mWxAppid and the key "A31"; miniId is not
        // checked, while path defaults to an empty string and type defaults to 0 when absent.
        String appId = AppKeyManager.getValueWithMetadate(AppKeyManager.get().mWxAppid,"A31");
        String miniProgramId = getString("miniId");
        String path = getStringWithDefault("path","");
        int miniState = getIntWithDefault("type",0);

        boolean result = MiniProgramUtils.openMiniProgram(App.get(), miniState,appId, miniProgramId, path);
        // The boolean from MiniProgramUtils is the reply, so a launch it reports as failed shows
        // up as false rather than as a parameter error.
        callbackBoolean(result);
    }

    private void hasCameraPermission() {
        callbackBoolean(CameraPao.Companion.hasCameraPermission());
    }

    private void requestCameraPermission() {
        // Success means only that the permission request was made; whether it was granted has to
        // be read later through hasCameraPermission.
        CameraPao.Companion.requestCameraPermission();
        callbackResult(BBRouteConstant.success());
    }

    private void takePickture() {
        // Success is sent as soon as the CameraPao capture call returns.
        CameraPao.Companion.takePickture();
        callbackResult(BBRouteConstant.success());
    }

    private void requestExternalStoragePermission() {
        // As with the camera request, success here confirms only that the storage permission
        // request was made.
        AlbumPao.requestExternalStoragePermission();
        callbackResult(BBRouteConstant.success());
    }

}
