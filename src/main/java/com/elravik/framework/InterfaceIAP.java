/*
 * Payment plugin contract: pay from a product table, and report versions, plugin id and order id.
 */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    void payForProduct(Hashtable<String, String> info);

    void setDebugMode(boolean debug);

    String getSDKVersion();

    String getPluginVersion();

    String getPluginId();

    String getOrderId();
}
