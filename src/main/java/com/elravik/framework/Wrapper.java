/*
 * Keeps the developer info in one static field and checks whether a network is reachable.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Hashtable;

/**
 * Holds the developer info that the game hands in before it creates the plugins.
 */
public class Wrapper {
    private static Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

    public static void setDeveloperInfo(Hashtable<String, String> info) {
        // Stores the caller's table itself rather than a copy, so later puts by the caller, as the
        // tests make, are seen by every getDeveloperInfo call.
        sDeveloperInfo = info;
    }

    public static Hashtable<String, String> getDeveloperInfo() {
        return sDeveloperInfo;
    }

    public static boolean networkReachable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False both when there is no active network at all and when the active one is not
        // connected.
        return info != null && info.isConnected();
    }
}
