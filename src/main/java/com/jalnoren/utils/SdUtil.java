/*
 * Measures the free space where game data is stored.
 */
package com.jalnoren.utils;

import android.os.Environment;

import com.jalnoren.app.App;

import java.io.File;

/**
 * 存储空间
 */
public class SdUtil {

    /**
     * 游戏数据所在存储的可用字节数减去保留量，不小于 0
     */
    public static long getGameSDAvailableSizeByte(long reserve) {
        File dir = App.writeSDCard ? Environment.getExternalStorageDirectory() : App.get().getFilesDir();
        // With 500 bytes usable and a reserve of 800, the result is 0 rather than -300.
        return Math.max(dir.getUsableSpace() - reserve, 0);
    }
}
