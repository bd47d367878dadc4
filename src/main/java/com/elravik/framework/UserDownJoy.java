/*
 * User account adapter for InterfaceUser, forwarding to the Downjoy SDK and login state held in
 * DownJoyWrapper. Construction starts SDK initialization if it has not run. Login, logout, exit
 * and member center actions are posted through PluginWrapper.runOnMainThread. Every outcome goes
 * to UserWrapper.onActionResult through the static actionResult. DownJoyWrapper's logout listener
 * also calls actionResult, so logout results arrive as 7 or 8 from there.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.downjoy.CallbackListener;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserDownJoy implements InterfaceUser {
    protected static String TAG = "UserDownJoy";
    private static Activity mAct = null;
    /**
     * Static so that DownJoyWrapper's logout listener can report through actionResult without a
     * reference to this object.
     */
    private static InterfaceUser mAdapter = null;
    private static boolean isDebug = false;

    protected static void LogE(String msg, Exception e) {
        Log.e(TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, msg);
        }
    }

    public UserDownJoy(Context context) {
        mAct = (Activity) context;
        mAdapter = this;
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        final Hashtable<String, String> curInfo = cpInfo;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!DownJoyWrapper.SDKInited()) {
                    ILoginCallback listener = new ILoginCallback() {
                        @Override
                        public void onSuccessed(int resultID, String message) {
                            // Init success is reported as 0 and failure as 1.
                            actionResult(0, "SDK init success");
                        }

                        @Override
                        public void onFailed(int resultID, String message) {
                            actionResult(1, "SDK init failed");
                        }
                    };

                    if (!DownJoyWrapper.initSDK(mAct, curInfo, listener)) {
                        actionResult(1, "SDK init failed");
                    }
                }
            }
        });
    }

    @Override
    public void login() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An uninitialized SDK and a failed login both report code 5.
                if (!DownJoyWrapper.SDKInited()) {
                    actionResult(5, "SDK init failed");
                } else {
                    DownJoyWrapper.userLogin(mAct, new ILoginCallback() {
                        @Override
                        public void onSuccessed(int resultId, String message) {
                            // The message is the "ext" string that the server returned during
                            // token verification.
                            actionResult(2, message);
                        }

                        @Override
                        public void onFailed(int resultId, String message) {
                            actionResult(5, "errorCode: " + resultId + ":" + message);
                        }
                    });
                }
            }
        });

    }

    public void logout() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!DownJoyWrapper.SDKInited()) {
                    actionResult(8, "SDK init failed");
                } else {
                    // The local flag is cleared before the SDK call, so isLogined() is false even
                    // if the SDK logout then fails. The outcome comes back through the logout
                    // listener.
                    DownJoyWrapper.setLogin(false);
                    DownJoyWrapper.getDownJoyInstance().logout(mAct);
                }
            }
        });
    }

    public void exit() {
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Unlike the other actions, exit does not check init and needs a live SDK
                // instance. Only result code 2000 produces a report (12). Other codes report
                // nothing.
                DownJoyWrapper.getDownJoyInstance().openExitDialog(
                        mAct,
                        new CallbackListener<String>() {
                            @Override
                            public void callback(int resultCode, String data) {
                                switch (resultCode) {
                                    case 2000:
                                        actionResult(12, "exit");
                                        break;
                                }
                            }
                        });
            }
        });
    }

    @Override
    public boolean isLogined() {

        return DownJoyWrapper.isLogined();
    }

    @Override
    public String getUserID() {

        return DownJoyWrapper.getUserId();
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebug = debug;
        DownJoyWrapper.setDebugMode(debug);
    }

    @Override
    public String getPluginVersion() {

        return DownJoyWrapper.getPluginVersion();
    }

    @Override
    public String getSDKVersion() {

        return DownJoyWrapper.getSDKVersion();
    }

    public void enterPlatform() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Code 9 is reported before the dialog opens, and only for a logged-in user.
                    // The member center opens in both cases. Any exception reports 10.
                    if (DownJoyWrapper.isLogined()) {
                        actionResult(9, "enter platform");
                    }
                    DownJoyWrapper.getDownJoyInstance().openMemberCenterDialog(mAct);
                } catch (Exception e) {
                    LogE("enterPlatform", e);
                    actionResult(10, "error");
                }
            }
        });
    }

    @Override
    public boolean isSupportFunction(String funcName) {
        LogD("isSupportFunction(" + funcName + ") invoked!");
        // Matches by name only, across all public methods including those inherited from Object.
        // For example, "toString" also returns true.
        Method[] ms = UserDownJoy.class.getMethods();
        for (int i = 0; i < ms.length; i++) {
            if (ms[i].getName().equals(funcName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getPluginId() {

        return DownJoyWrapper.getPluginId();
    }

    public static void actionResult(int ret, String msg) {
        LogD("actionResult( " + ret + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, ret, msg);
    }
}
