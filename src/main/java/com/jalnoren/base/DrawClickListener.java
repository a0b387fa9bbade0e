/*
 * Forwards view clicks to a native ad that does not handle clicks itself.
 */
package com.jalnoren.base;

import android.view.View;

import com.jalnoren.ad.NativeAdResponse;

/**
 * 广告不自己处理点击时，把 View 的点击交给广告
 */
public class DrawClickListener implements View.OnClickListener {

    private final NativeAdResponse response;
    private final View view;

    public DrawClickListener(NativeAdResponse response, View view) {
        this.response = response;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // Passes the stored view, not the clicked v; BaseBanner builds this listener with itself
        // and sets it on itself.
        response.handleClick(view);
    }
}
