/*
 * Application subclass that records package facts at startup and tracks the resumed activity and
 * the foreground state for the rest of the app. onCreate sets the static instance first and loads
 * manifest meta-data and the storage permission flag. It then registers the lifecycle callbacks
 * and starts the once-tracking library, analytics, the route table, ads and the campaign request,
 * in that order. Other classes reach it through get() and getCurAct().
 */
package com.jalnoren.app;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Process;

import com.jalnoren.bbmodule.system.route.routetable.UtilRouteTable;
import com.jalnoren.managers.AnalyticsManager;
import com.jalnoren.plugin.admanager.manager.AdManager;
import com.jalnoren.plugin.magicview.campaign.manager.CampaignManger;
import com.jalnoren.plugin.magicview.campaign.manager.DinosaurCampaignManager;

import com.jalnoren.utils.BBLogUtil;

import jonathanfinerty.once.Once;

/**
 * 应用入口
 */
public class App extends Application {

    /**
     * Set in onCreate; get() returns null before that.
     */
    private static App instance;
    /**
     * manifest 的 application meta-data
     */
    public static Bundle METADATA = new Bundle();
    /**
     * Sampled once at startup; PlatformSystem.isCurrentHaveSDCardPermission checks the permission
     * live instead.
     */
    public static boolean writeSDCard;
    /**
     * 当前 resumed 的 activity
     */
    public Activity curActivity;
    /**
     * Orientation at startup only; nothing here updates it on rotation.
     */
    public boolean isScreenVertical;
    public String packName;
    public int versionCode;
    /**
     * 已 started 的 activity 数，0/1 之间切换即前后台切换
     */
    private int startedCount;

    public static App get() {
        return instance;
    }

    public static Bundle getMetaData() {
        return METADATA;
    }

    public Activity getCurAct() {
        return curActivity;
    }

    public boolean isMainAct() {
        return curActivity instanceof MainActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else so code started below can call App.get().
        instance = this;
        PackageManager pm = getPackageManager();
        packName = getPackageName();
        try {
            Bundle metaData = pm.getApplicationInfo(packName, PackageManager.GET_META_DATA).metaData;
            METADATA = metaData != null ? metaData : new Bundle();
            // Stays 0 if the package lookup throws.
            versionCode = pm.getPackageInfo(packName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps getMetaData non-null, so callers can read keys without a null check.
            METADATA = new Bundle();
        }
        isScreenVertical = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        writeSDCard = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment compares the old count, so only the first started activity (0 to
                // 1) signals foreground. Example: A starts (1, foreground), B starts (2), A stops
                // (1), B stops (0, background).
                if (startedCount++ == 0) {
                    DinosaurCampaignManager.getInstance().onForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Not cleared on pause, so it can name a paused but live activity.
                curActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Pre-decrement compares the new count, so background fires only when the last
                // started activity stops.
                if (--startedCount == 0) {
                    DinosaurCampaignManager.getInstance().onBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared only if no other activity has resumed since this one.
                if (curActivity == activity) {
                    curActivity = null;
                }
            }
        });
        Once.initialise(this);
        AnalyticsManager.startLaunch();
        BBLogUtil.d("App start: Once initialised, launch time noted");
        // The instance is discarded; only its constructor's side effects matter.
        new UtilRouteTable("Util");
        AdManager.getInstance().init();
        CampaignManger.getInstance().requestCampaigns();
    }
}
