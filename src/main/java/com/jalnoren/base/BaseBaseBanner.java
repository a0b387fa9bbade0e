/*
 * RelativeLayout base for banners whose onDestroy clears the child views; BaseBanner releases its
 * ad first and then calls it.
 */
package com.jalnoren.base;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Banner 视图基类，被替换下来时 onDestroy
 */
public class BaseBaseBanner extends RelativeLayout {

    public BaseBaseBanner(Context context) {
        super(context);
    }

    /**
     * 释放广告内容
     */
    public void onDestroy() {
        removeAllViews();
    }
}
