/*
 * Declares what an open-screen ad plugin provides: preloading a config with a callback, checking a
 * config, a readiness query, and showing the ad into a container view.
 */
package com.jalnoren.plugins.interfaces;

import android.view.ViewGroup;

import com.jalnoren.bean.AdConfigItemBean;
import com.jalnoren.interfaces.IPreloadOpenScreenCallback;
import com.jalnoren.interfaces.IShowOpenScreenCallback;

/**
 * 开屏广告插件
 */
public interface IOpenScreen {
    void preloadOpenScreen(AdConfigItemBean config, IPreloadOpenScreenCallback cb);

    boolean checkOpenScreen(AdConfigItemBean config);

    boolean isOpenScreenReady();

    void showOpenScreen(ViewGroup container, IShowOpenScreenCallback cb);
}
