/*
 * Only the most recent listener is kept. Results that arrive while no listener is set are dropped
 * without notice.
 */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util;
import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Passes user plugin results to the game's listener and sends login tokens to the game's server.
 */
public class UserWrapper {
    public interface OnActionResultListener {
        void onActionResult(InterfaceUser plugin, int code, String msg);
    }

    private static OnActionResultListener sListener = null;

    public static void setListener(OnActionResultListener listener) {
        sListener = listener;
    }

    public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
        // The URL is read from the developer info at every call, so a table entry changed between
        // logins takes effect on the next login; JobsTest relies on this.
        Util.post(Wrapper.getDeveloperInfo().get("LoginServerUrl"), info, listener);
    }

    public static void onActionResult(InterfaceUser plugin, int code, String msg) {
        if (sListener != null) {
            sListener.onActionResult(plugin, code, msg);
        }
    }
}
