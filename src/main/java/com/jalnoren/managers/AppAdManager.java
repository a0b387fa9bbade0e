package com.jalnoren.managers;

import com.jalnoren.plugins.ad.StubAdPlugin;
import com.jalnoren.utils.BBLogUtil;
import com.jalnoren.utils.PluginUtil;

/**
 * Registers the ad plugins this build ships in PluginUtil. Called on every start; registering again replaces them.
 */
public class AppAdManager {
    /** Advertiser plugins (AdHelper's names and SplashAdManager), then the BIAP ones. */
    private static final String[] PLUGINS = {"GDT", "BAIDU", "TT", "VIVO", "SPLASH", "BB", "SplashAdManager",
            "Interstitial", "RewardedVideo", "BannerManager"};
    private static final AppAdManager INSTANCE = new AppAdManager();

    public static AppAdManager get() {
        return INSTANCE;
    }

    public void startUp() {
        for (String name : PLUGINS) {
            PluginUtil.INSTANCE.registerPlugin(name, new StubAdPlugin(name));
        }
        BBLogUtil.ad("AppAdManager startUp: " + PLUGINS.length + " plugins");
    }
}
