/*
 * Returns Unix time in whole seconds, dropping milliseconds by integer division.
 */
package com.jalnoren.utils;

public class TimeUtil {

    /**
     * 当前时间，单位秒
     */
    public static long getTimes() {
        return System.currentTimeMillis() / 1000;
    }
}
