/*
 * onCreate sets the developer info and both result listeners before it builds the two plugins, so
 * results the plugins report from their first init are not dropped for lack of a listener. Each
 * listener prints a result and stores it as "code msg" in a static list that the tests read.
 * Resume, pause and destroy are passed on to PluginWrapper. Stop and restart are not, so callbacks
 * never receive those events from this Activity.
 */
package com.elravik.example;

import android.app.Activity;
import android.os.Bundle;

import com.elravik.framework.IAPOnlineDownJoy;
import com.elravik.framework.IAPWrapper;
import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.UserDownJoy;
import com.elravik.framework.UserWrapper;
import com.elravik.framework.Wrapper;
import com.elravik.gameserver.GameServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The example game: hands in its developer info, sets the result listeners, creates both plugins
 * with itself and forwards its lifecycle to PluginWrapper. Its server is the stand-in in stubs/.
 */
public class GameActivity extends Activity {
    /**
     * Created once per process by sampleDeveloperInfo, so every test in a run shares one server
     * and one base URL.
     */
    public static GameServer server;
    /**
     * Must be set before the Activity is created; GameTest fills it in before each test, and the
     * same table object reaches Wrapper.
     */
    public static Hashtable<String, String> developerInfo;
    /**
     * Static so the lists outlive each Activity. GameTest clears them before each test, and each
     * entry reads like "0 SDK init success".
     */
    public static final List<String> userResults = new ArrayList<String>();
    public static final List<String> payResults = new ArrayList<String>();
    public UserDownJoy user;
    public IAPOnlineDownJoy iap;

    /** Sample Downjoy ids, and the server stand-in's URLs on a free loopback port. */
    public static Hashtable<String, String> sampleDeveloperInfo() throws IOException {
        if (server == null) {
            server = new GameServer();
        }
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("DJMerchentId", "1001");
        info.put("DJAppId", "2002");
        info.put("DJServerSeqNum", "1");
        info.put("DJAppKey", "sample-app-key");
        info.put("DJIconFlag", "true");
        info.put("DJIconLocation", "LOCATION_LEFT_BOTTOM");
        // Both server URLs are built on server.getUrl(); tests later point LoginServerUrl at the
        // "/order" path or at an unknown path to reach the failure cases.
        info.put("LoginServerUrl", server.getUrl() + "/login");
        info.put("OrderServerUrl", server.getUrl() + "/order");
        return info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands over the static table itself, so a test's later puts change the URLs that the next
        // server call uses.
        Wrapper.setDeveloperInfo(developerInfo);
        UserWrapper.setListener(new UserWrapper.OnActionResultListener() {
            @Override
            public void onActionResult(InterfaceUser plugin, int code, String msg) {
                System.out.println("user result " + code + ": " + msg);
                userResults.add(code + " " + msg);
            }
        });
        IAPWrapper.setListener(new IAPWrapper.OnPayResultListener() {
            @Override
            public void onPayResult(InterfaceIAP plugin, int code, String msg) {
                System.out.println("pay result " + code + ": " + msg);
                payResults.add(code + " " + msg);
            }
        });
        // Built only after both listeners exist, because UserWrapper and IAPWrapper drop any
        // result that arrives with no listener set.
        user = new UserDownJoy(this);
        iap = new IAPOnlineDownJoy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PluginWrapper.onDestroy();
    }
}
