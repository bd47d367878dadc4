/*
 * Holds one shared Downjoy SDK instance, plus the login state, in static fields that the user and
 * payment adapters both read. initSDK must succeed first. It reads the merchant and app settings
 * from a string table, creates the instance, places the floating icon, registers a logout listener
 * that reports through UserDownJoy.actionResult, and hooks activity lifecycle events. userLogin
 * opens the Downjoy login dialog and passes the returned token and umid to getAccessToken.
 * getAccessToken has the server verify them through UserWrapper, and only then sets the logged-in
 * flag and the uid. Outcomes reach the caller through its ILoginCallback.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.InitListener;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;

import java.util.Hashtable;

import org.json.JSONObject;

public class DownJoyWrapper {
    // ====================================================
    // constants
    // ====================================================
    private final static String CHANNEL = "downjoy";
    private final static String LOG_TAG = "DownJoyWrapper";
    private final static String SDK_VERSION = "4.0.1";
    private final static String PLUGIN_VERSION = "2.1.2_4.0.1";
    private final static String PLUGIN_ID = "8";
    // ====================================================
    // variables
    // ====================================================
    private static boolean isInited = false;
    /**
     * Set only from the server's "common.uid" after the token is verified, not from the Downjoy
     * login's umid.
     */
    private static String sUid 		= null;
    /**
     * Becomes true only when the server confirms the token in getAccessToken. The Downjoy dialog's
     * own success code does not set it.
     */
    private static boolean mLogined = false;//记录是否登录成功
    /**
     * Set by userLogin and cast to Activity wherever it is used. It stays null until the first
     * login, yet getAccessToken and the lifecycle onResume hook both read it.
     */
    private static Context mContext = null;
    private static boolean mDebug = false; // 是否打印日志
    /**
     * Null until initSDK creates it. The lifecycle onDestroy hook sets it back to null.
     */
    public static Downjoy downJoyinstance = null;

    // ====================================================
    // public methods
    // ====================================================
    /***
     * init sdk member variable
     */
    public static boolean initSDK(Context context, Hashtable<String, String> cpInfo, final ILoginCallback listener) {
        // Once initialization has succeeded, later calls return true at once without reading
        // cpInfo. Their listener never receives an init callback.
        if (isInited)
            return isInited;
        try {
            String DJMerchentId = cpInfo.get("DJMerchentId");
            String DJAppId = cpInfo.get("DJAppId");
            String DJServerSeqNum = cpInfo.get("DJServerSeqNum");
            String DJAppKey = cpInfo.get("DJAppKey");
            // Boolean.valueOf is true only for the text "true" in any letter case. A missing key
            // gives false, so the icon flag is off.
            Boolean DJIconFlag = Boolean.valueOf(cpInfo.get("DJIconFlag"));
            String DJIconlocation = cpInfo.get("DJIconLocation");

            // Only the app id is checked. Null merchant id, sequence number or app key values are
            // passed to Downjoy.getInstance unchanged.
            if (DJAppId == null || TextUtils.isEmpty(DJAppId)) {
                LogD("Value of 'APP_ID' should not be empty");
                isInited = false;
                return isInited;
            }

            InitListener mInitListener = new InitListener() {
                @Override
                public void onInitComplete() {
                    // you can start donwjoy api!
                    if (downJoyinstance != null) {
                        // onSuccessed(0) is delivered only while an instance exists. After the
                        // lifecycle onDestroy hook has nulled it, init completion reports nothing.
                        LogD("onInitComplete");
                        listener.onSuccessed(0, "init success");
                    }
                }
            };
            //init DJ
            downJoyinstance = Downjoy.getInstance(context, DJMerchentId, DJAppId, DJServerSeqNum, DJAppKey, mInitListener);
            //set init location
            downJoyinstance.showDownjoyIconAfterLogined(DJIconFlag);
            // Maps the configured location name to a location code. For example,
            // "LOCATION_RIGHT_BOTTOM" gives 5. A missing or unrecognized value falls through to 3.
            if ("LOCATION_LEFT_BOTTOM".equals(DJIconlocation)) {
                downJoyinstance.setInitLocation(2);
            } else if ("LOCATION_LEFT_CENTER_VERTICAL".equals(DJIconlocation)) {
                downJoyinstance.setInitLocation(1);
            } else if ("LOCATION_LEFT_TOP".equals(DJIconlocation)) {
                downJoyinstance.setInitLocation(0);
            } else if ("LOCATION_RIGHT_BOTTOM".equals(DJIconlocation)) {
                downJoyinstance.setInitLocation(5);
            } else if ("LOCATION_RIGHT_CENTER_VERTICAL".equals(DJIconlocation)) {
                downJoyinstance.setInitLocation(4);
            } else {
                downJoyinstance.setInitLocation(3);
            }

            //set logout listener
            getDownJoyInstance().setLogoutListener(new LogoutListener() {
                @Override
                public void onLogoutSuccess() {
                    // Logout outcomes go to the user adapter as 7 on success and 8 on error, even
                    // when the payment adapter ran initSDK. This relies on UserDownJoy's static
                    // adapter having been constructed.
                    UserDownJoy.actionResult(7, "onLogoutSuccess");
                }

                @Override
                public void onLogoutError(String error) {
                    LogD("onLogoutError:" + error);
                    UserDownJoy.actionResult(8, error);
                }
            });

            // Registered once only, because the isInited guard stops repeat calls from reaching
            // this line.
            setActivityCallback();

            // Set only after every step above has completed. Any exception leaves it false, so the
            // next initSDK call tries again from the start.
            isInited = true;
        } catch (Exception e) {
            isInited = false;
            LogE("initSDK error", e);
        }
        return isInited;
    }

    public static boolean SDKInited() {
        return isInited;
    }

    //判断屏幕方向是否为横屏的
    public static boolean isLandscape(Context pContext) {
        Configuration configuration = pContext.getResources().getConfiguration(); // 获取设置的配置信息
        int ori = configuration.orientation; // 获取屏幕方向
        // Only ORIENTATION_LANDSCAPE gives true. Portrait and undefined orientations both give
        // false.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { // 判断屏幕方向
            //横屏
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            return false;
        } else {
            //默认屏幕方向
            return false;
        }
    }

    //获取SDK版本号
    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    //获取插件版本号
    public static String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    //CP调用SDK登录接口
    public static void userLogin(Context context, final ILoginCallback listener) {
        // Stored statically so that getAccessToken and the lifecycle hooks can reach the activity
        // later. The value must be an Activity because of the casts below.
        mContext = context;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Requires a non-null downJoyinstance, which means initSDK has succeeded and no
                // onDestroy has happened since.
                downJoyinstance.openLoginDialog((Activity) mContext, new CallbackListener<LoginInfo>() {

                    @Override
                    public void callback(int code, LoginInfo info) {
                        // 2000 with info leads to server verification. 2001 maps to listener code
                        // 5 and 2002 (cancel) maps to 6. Any other code, or a null info, produces
                        // no callback at all.
                        if (code == 2000 && null != info) {


                            // login success
                            String umid = info.getUmid();
                            String token = info.getToken();
                            downJoyinstance.resume((Activity) mContext);
                            // mLogined is not set here. It waits for the server's answer in
                            // getAccessToken.
                            getAccessToken(token, umid, listener);
                        } else if (code == 2001 && null != info) {
                            // login failed
                            LogD("login failed, Msg:" + info.getMsg());
                            listener.onFailed(5, info.getMsg());
                            mLogined = false;
                        } else if (code == 2002 && null != info) {
                            LogD("login cancel, Msg:" + info.getMsg());
                            // login cancel
                            listener.onFailed(6, info.getMsg());
                            mLogined = false;
                        }
                    }
                });
            }
        });
    }

    public static boolean isLogined() {
        return mLogined;
    }

    //设置是否登录成功状态
    public static void setLogin(boolean islogin) {
        mLogined = islogin;
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    public static String getUserId() {
        return sUid;
    }

    public static void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked!");
        mDebug = debug;
    }

    //取accessToken
    public static void getAccessToken(String dj_token, String dj_mid, final ILoginCallback listener) {
        // The verification request carries channel "downjoy" plus the Downjoy mid and token.
        Hashtable<String, String> codeInfo = new Hashtable<String, String>();
        codeInfo.put("channel", CHANNEL);
        codeInfo.put("mid", dj_mid);
        codeInfo.put("token", dj_token);

        LogD("getAccessTokenParams:" + codeInfo.toString());
        // Uses the mContext saved by the latest userLogin call.
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String value) {
                LogD("getAccessToken response:" + value);
                try {
                    JSONObject jsonObj = new JSONObject(value);
                    String status = jsonObj.optString("status");
                    if (status != null && status.equals("ok")) {
                        mLogined = true;
                        // If "common" is missing, getJSONObject throws. The catch below then
                        // resets mLogined to false and reports code 5.
                        JSONObject data = jsonObj.getJSONObject("common");
                        sUid = data.optString("uid");
                        String extension = jsonObj.optString("ext");
                        if (extension == null) {
                            extension = "";
                        }
                        // For example, {"status":"ok","common":{"uid":"42"},"ext":"abc"} sets sUid
                        // to "42" and calls onSuccessed(2, "abc").
                        listener.onSuccessed(2, extension);
                    } else {
                        mLogined = false;
                        String error_no = jsonObj.optString("error_no");
                        String error = jsonObj.optString("error");
                        // The two parts are joined without a separator. For example, error_no 101
                        // and error "bad" give "error_no=101error=bad".
                        listener.onFailed(5, "error_no=" + error_no + "error=" + error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    mLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }

            @Override
            public void onError() {
                // A transport failure reports the same code 5 as a rejected token.
                listener.onFailed(5, "onError");
                mLogined = false;
            }
        });
    }

    // ====================================================
    // internal methods
    // ====================================================



    public static Downjoy getDownJoyInstance() {

        return downJoyinstance;
    }

    /* 设置callback,监听activity周期 */
    protected static void setActivityCallback() {
        // Forwards host activity lifecycle events to the SDK. Every hook checks for a null
        // instance, so none of them does anything after onDestroy.
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            public void onResume() {
                if (downJoyinstance != null) {
                    LogD("downjoyinstance onResume");
                    // Passes the activity saved by userLogin, which is still null before the first
                    // login.
                    downJoyinstance.resume((Activity) mContext);
                }
            }

            public void onPause() {
                if (downJoyinstance != null) {
                    LogD("downjoyinstance pause");
                    downJoyinstance.pause();
                }
            }

            public void onDestroy() {
                if (downJoyinstance != null) {
                    downJoyinstance.destroy();
                    // Nulling the instance makes the later lifecycle hooks and onInitComplete skip
                    // their work.
                    downJoyinstance = null;
                }
            }

            // The SDK needs no handling for activity results, restart, stop or new intents, so
            // these hooks are left empty.
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

            }

            @Override
            public void onRestart() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onNewIntent(Intent intent) {

            }
        });
    }

    // ====================================================
    // logger
    // ====================================================

    protected static void LogE(String msg, Exception e) {
        // Errors are always logged, while LogD output depends on mDebug. The stack trace is
        // written a second time to standard error.
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

}
