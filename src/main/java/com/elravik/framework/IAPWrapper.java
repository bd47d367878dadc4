package com.elravik.framework;

import android.content.Context;
import android.text.TextUtils;

import com.elravik.Util;
import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Passes payment plugin results to the game's listener and asks the game's server for order ids.
 */
public class IAPWrapper {
    public interface OnPayResultListener {
        void onPayResult(InterfaceIAP plugin, int code, String msg);
    }

    private static OnPayResultListener sListener = null;

    public static void setListener(OnPayResultListener listener) {
        sListener = listener;
    }

    /** A copy of the product info with the uid added, or null when either is missing. */
    public static Hashtable<String, String> getOrderInfo(Hashtable<String, String> productInfo, String uid) {
        if (productInfo == null || TextUtils.isEmpty(uid)) {
            return null;
        }
        Hashtable<String, String> orderInfo = new Hashtable<String, String>(productInfo);
        orderInfo.put("uid", uid);
        return orderInfo;
    }

    public static void getPayOrderId(Context context, Hashtable<String, String> orderInfo, SdkHttpListener listener) {
        Util.post(Wrapper.getDeveloperInfo().get("OrderServerUrl"), orderInfo, listener);
    }

    public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
        if (sListener != null) {
            sListener.onPayResult(plugin, code, msg);
        }
    }
}
