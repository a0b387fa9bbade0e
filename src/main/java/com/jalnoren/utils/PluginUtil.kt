/*
 * Keeps plugins by name in a concurrent map shared by all callers; registering a name again
 * replaces the old plugin.
 */
package com.jalnoren.utils

import java.util.concurrent.ConcurrentHashMap

/**
 * 插件注册表：名称 -> 插件
 */
object PluginUtil {

    private val plugins = ConcurrentHashMap<String, Any>()

    fun getPlugin(name: String): Any? {
        val plugin = plugins[name]
        if (plugin == null) {
            BBLogUtil.ad("plugin not found: $name")
        }
        return plugin
    }

    /**
     * Same lookup as getPlugin, without logging a miss.
     */
    fun getPluginWithoutCheck(name: String): Any? = plugins[name]

    fun registerPlugin(name: String, plugin: Any) {
        plugins[name] = plugin
    }
}
