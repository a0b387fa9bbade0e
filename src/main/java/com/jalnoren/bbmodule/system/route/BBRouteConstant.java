/*
 * Fixed JSON replies for route calls: code 0 for success, 1 for failure and 2 for a parameter
 * error. A new string is returned on each call; BBRouteTable parses success() and adds data to it.
 */
package com.jalnoren.bbmodule.system.route;

/**
 * 路由回复：code + message
 */
public class BBRouteConstant {

    public static String success() {
        return "{\"code\":0,\"message\":\"success\"}";
    }

    public static String failure() {
        return "{\"code\":1,\"message\":\"failure\"}";
    }

    public static String paramError() {
        return "{\"code\":2,\"message\":\"param error\"}";
    }
}
