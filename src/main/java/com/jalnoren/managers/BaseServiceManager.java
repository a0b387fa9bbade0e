/*
 * One shared instance holding base service settings, here just the splash switch value used when
 * no switch has been saved.
 */
package com.jalnoren.managers;

/**
 * 基础服务配置
 */
public class BaseServiceManager {

    private static final BaseServiceManager instance = new BaseServiceManager();

    /** 第三方开屏开关默认值（未保存开关时） */
    public String mDefaultStartupState = "1";

    public static BaseServiceManager get() {
        return instance;
    }

    /**
     * The private constructor leaves get() as the only way to reach the settings.
     */
    private BaseServiceManager() {
    }
}
