/*
 * User plugin contract: log in, report login state, user id, versions, plugin id and supported
 * functions.
 */
package com.elravik.framework;

public interface InterfaceUser {
    void login();

    boolean isLogined();

    String getUserID();

    void setDebugMode(boolean debug);

    String getPluginVersion();

    String getSDKVersion();

    boolean isSupportFunction(String funcName);

    String getPluginId();
}
