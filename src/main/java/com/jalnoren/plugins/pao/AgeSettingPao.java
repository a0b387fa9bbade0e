/*
 * Reads the saved age setting through SpUtil, which keeps both values as strings.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.utils.SpUtil;

/**
 * 宝宝年龄设置（SpUtil "AGE_TIME", "AGE_IS_LOW"）
 */
public class AgeSettingPao {

    /** 年龄设置时间，未设置为0 */
    public static long getAgeTime() {
        try {
            // A stored value that is not a number also yields 0, the same as when it is absent.
            return Long.parseLong(SpUtil.getString("AGE_TIME", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** 是否低龄，未设置为false */
    public static boolean isLowAge() {
        return "1".equals(SpUtil.getString("AGE_IS_LOW", "0"));
    }
}
