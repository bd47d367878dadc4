/*
 * Payment adapter for InterfaceIAP, built on the SDK and login state shared in DownJoyWrapper.
 * Construction starts SDK initialization if it has not run, and reports the init outcome as pay
 * result 5 or 6. payForProduct checks init, the network and login, logging in first when needed.
 * getOrderId then asks the server for an order id through IAPWrapper, and addPayment opens the
 * Downjoy payment dialog for price times count. Outcomes go to IAPWrapper.onPayResult through
 * payResult. The activity, the adapter and the order id are static, so each new construction or
 * order overwrites them.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.downjoy.CallbackListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineDownJoy implements InterfaceIAP {
    private final static String LOG_TAG = "IAPOnlineDownJoy";
    private static Activity mContext = null;
    /**
     * The last constructed instance. payResult reports every result against it.
     */
    private static IAPOnlineDownJoy mAdapter = null;
    private static String mOrderId = null;
    private static boolean bDebug = false;
    /**
     * Added as "order_type" to every order request in getOrderId.
     */
    private final static String ORDER_TYPE = "76";

    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (bDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    public IAPOnlineDownJoy(Context context) {
        mContext = (Activity) context;
        mAdapter = this;

        // Reads the developer settings from Wrapper, the same table initSDK parses.
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
        final Hashtable<String, String> curInfo = cpInfo;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // When the SDK is already initialized, nothing is reported for this adapter's
                // construction.
                if (!DownJoyWrapper.SDKInited()) {
                    ILoginCallback listener = new ILoginCallback() {
                        @Override
                        public void onSuccessed(int resultID, String message) {
                            payResult(5, "SDK init success");
                        }


                        @Override
                        public void onFailed(int resultID, String message) {
                            payResult(6, "SDK init failed");
                        }
                    };

                    // A synchronous init failure reports 6 here. An asynchronous completion
                    // reports 5 through the listener above.
                    if (!DownJoyWrapper.initSDK(mContext, curInfo, listener)) {
                        payResult(6, "SDK init failed");
                    }
                }
            }
        });
    }

    @Override
    public void payForProduct(Hashtable<String, String> info) {
        LogD("payForProduct(" + info.toString() + ")invoked!");
        final Hashtable<String, String> curInfo = info;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Refuses to pay with code 6 if the SDK never initialized.
                if (!DownJoyWrapper.SDKInited()) {
                    payResult(6, "SDK init failed");
                    return;
                }

                if (!Wrapper.networkReachable(mContext)) {
                    payResult(3, "Network not available!");
                } else {
                    // If the user is not yet logged in, login runs first and the order request
                    // continues in its success callback. A failed login becomes code 1, for
                    // example "errorCode: 6:<msg>" when the user cancels.
                    if (DownJoyWrapper.isLogined()) {
                        getOrderId(curInfo);
                    } else {
                        DownJoyWrapper.userLogin(mContext, new ILoginCallback() {
                            @Override
                            public void onSuccessed(int resultID, String message) {
                                getOrderId(curInfo);
                            }

                            @Override
                            public void onFailed(int resultID, String message) {
                                payResult(1, "errorCode: " + resultID + ":" + message);
                            }
                        });

                    }
                }
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        bDebug = debug;
        DownJoyWrapper.setDebugMode(debug);
    }

    @Override
    public String getSDKVersion() {

        return DownJoyWrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return DownJoyWrapper.getPluginVersion();
    }

    //获取orderId
    private static void getOrderId(final Hashtable<String, String> productInfo) {
        // Uses the uid that the server set during token verification. A null result is reported as
        // 4.
        Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(productInfo, DownJoyWrapper.getUserId());
        if (orderInfo == null) {
            payResult(4, "something is null");
            return;
        }
        orderInfo.put("order_type", ORDER_TYPE);
        LogD("orderInfo:" + orderInfo.toString());

        IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String value) {
                LogD(value);
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    // getString throws JSONException when "status" is missing. The catch below
                    // reports that case as 1 with the exception text.
                    String status = jsonObject.getString("status");
                    if (status != null && status.equals("ok")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // Kept in the static field so that the payment dialog and getOrderId()
                        // both use it.
                        mOrderId = data.getString("order_id");
                        addPayment(productInfo);
                    } else {
                        payResult(1, "status error");
                    }
                } catch (JSONException e) {
                    LogE("getPayOrderId response error", e);
                    payResult(1, e.toString());
                }
            }

            @Override
            public void onError() {
                payResult(1, "getPayOrderId onError");
            }

        });
    }

    private static void addPayment(final Hashtable<String, String> productInfo) {
        final String strName = productInfo.get("Product_Name");
        final String strPrice = productInfo.get("Product_Price");
        final String strCount = productInfo.get("Product_Count");
        // The total is the price times the count, with the count raised to at least 1. For
        // example, price "6.5" with count "0" gives 6.5, and with count "3" gives 19.5.
        float price = Float.parseFloat(strPrice);
        int count = Integer.parseInt(strCount);
        if (count < 1) {
            count = 1;
        }
        final float money = price * count;

        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                LogD("addPayment");
                // strName is passed for both text arguments, and the order id from the server goes
                // alongside them.
                DownJoyWrapper.getDownJoyInstance().openPaymentDialog(
                        mContext,
                        money, //充值金额
                        strName, //商品名称
                        strName,
                        mOrderId,
                        new CallbackListener<String>() {
                            @Override
                            public void callback(int code, String data) {
                                // 2000 reports 0 with the SDK's data appended, and 2001 reports 1
                                // with the code and data. Any other code reports nothing.
                                if (code == 2000) {
                                    payResult(0, "payment success! \n orderNo:" + data);
                                } else if (code == 2001) {
                                    payResult(1, code + "|" + data);
                                }
                            }
                        }
                );
            }
        });
    }

    @Override
    public String getPluginId() {
        return DownJoyWrapper.getPluginId();
    }

    @Override
    public String getOrderId() {
        return mOrderId;
    }

    public static void payResult(int ret, String msg) {
        LogD("payResult( " + ret + ", " + msg + ") invoked!");
        // Always forwards against the static adapter, whichever instance started the flow.
        IAPWrapper.onPayResult(mAdapter, ret, msg);
    }


}
