/*
 * Holds app-wide constants; PUBLIC_PATH is resolved from external storage once, when Path first
 * loads.
 */
package com.jalnoren.app;

import android.os.Environment;

/**
 * 常量
 */
public class C {

    public static class Path {
        /**
         * 应用在公共存储中的目录
         */
        public static final String PUBLIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/jalnoren/";
    }
}
