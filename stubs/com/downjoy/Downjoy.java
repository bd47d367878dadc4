// Stand-in for the Downjoy SDK (sign-in, member centre and billing service; not served by any
// registry). Its dialogs are plain AlertDialogs, sign-in takes any account, and the payment dialog
// answers unpaid unless a test has called setPaymentsSucceed(true).
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;

import java.util.UUID;

public class Downjoy {
    private static final String TAG = "Downjoy";
    private static Downjoy sInstance = null;
    private static boolean sPaymentsSucceed = false;
    private String account = null;
    private LogoutListener logoutListener = null;

    public static Downjoy getInstance(Context context, String merchantId, String appId, String serverSeqNum,
                                      String appKey, final InitListener initListener) {
        if (sInstance == null) {
            sInstance = new Downjoy();
        }
        Log.i(TAG, "getInstance(" + merchantId + ", " + appId + ", " + serverSeqNum + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initListener.onInitComplete();
            }
        });
        return sInstance;
    }

    /** Test control of the billing stand-in: nothing but a test's own call sets it. */
    public static void setPaymentsSucceed(boolean succeed) {
        sPaymentsSucceed = succeed;
    }

    public void showDownjoyIconAfterLogined(boolean show) {
        Log.i(TAG, "showDownjoyIconAfterLogined(" + show + ")");
    }

    public void setInitLocation(int location) {
        Log.i(TAG, "setInitLocation(" + location + ")");
    }

    public void setLogoutListener(LogoutListener listener) {
        logoutListener = listener;
        Log.i(TAG, "setLogoutListener");
    }

    public void resume(Activity activity) {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        sInstance = null;
        Log.i(TAG, "destroy");
    }

    public void openLoginDialog(Activity activity, final CallbackListener<LoginInfo> callback) {
        final EditText field = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle("Downjoy login").setView(field)
                .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String typed = field.getText().toString().trim();
                        if (TextUtils.isEmpty(typed)) {
                            callback.callback(2001, new LoginInfo(null, null, "account is empty"));
                        } else {
                            account = typed;
                            callback.callback(2000, new LoginInfo(typed, UUID.randomUUID().toString(), "login success"));
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(2002, new LoginInfo(null, null, "login cancelled"));
                    }
                }).show();
    }

    public void logout(Activity activity) {
        if (account != null) {
            account = null;
            logoutListener.onLogoutSuccess();
        } else {
            logoutListener.onLogoutError("not logged in");
        }
    }

    public void openExitDialog(Activity activity, final CallbackListener<String> callback) {
        new AlertDialog.Builder(activity).setTitle("Exit").setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(2000, "exit");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.callback(2002, "cancel");
                    }
                }).show();
    }

    public void openMemberCenterDialog(Activity activity) {
        new AlertDialog.Builder(activity).setTitle("Member centre")
                .setMessage(account != null ? "Signed in as " + account : "Not signed in").show();
    }

    public void openPaymentDialog(Activity activity, float money, String name, String description, final String orderId,
                                  final CallbackListener<String> callback) {
        new AlertDialog.Builder(activity).setTitle("Pay " + money)
                .setMessage(name + " (" + description + ")\norder " + orderId)
                .setPositiveButton("Pay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sPaymentsSucceed) {
                            callback.callback(2000, orderId);
                        } else {
                            callback.callback(2001, "unpaid: order " + orderId);
                        }
                    }
                }).show();
    }
}
