/*
 * Tests drive the example game through the user and payment flows. They check the "code msg"
 * results recorded by GameActivity's listeners, the SDK class's log lines under the tag "Downjoy",
 * and plugin state. Each test first reaches the state it needs with startGame or loggedIn and then
 * presses buttons in the SDK's dialogs. Some tests also change the developer info, the static
 * payment flag or the connectivity to reach error paths.
 */
package com.elravik.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.downjoy.Downjoy;
import com.elravik.framework.DownJoyWrapper;
import com.elravik.framework.IAPOnlineDownJoy;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** One test a job of JOBS.md, through the example game, then the error paths that the jobs check. */
public class JobsTest extends GameTest {
    /**
     * These point to the same static lists that GameTest empties before each test.
     */
    private final List<String> user = GameActivity.userResults;
    private final List<String> pay = GameActivity.payResults;

    /**
     * Collects, in order, only the messages logged under "Downjoy", which here means the SDK
     * class's Log.i lines.
     */
    private static List<String> sdkLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Downjoy")) {
            lines.add(item.msg);
        }
        return lines;
    }

    private static Hashtable<String, String> product(String price, String count) {
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Name", "Gem");
        // A null price leaves the key out, because Hashtable rejects null values; payFailures uses
        // this to get "1 status error".
        if (price != null) {
            product.put("Product_Price", price);
        }
        product.put("Product_Count", count);
        return product;
    }

    /**
     * The login result is user result 2, because the init result is always result 1.
     */
    private void loggedIn(String account) throws InterruptedException {
        startGame();
        game.user.login();
        signIn(account);
        await(user, 2);
    }

    @Test
    public void initReportsSuccessAndHandsIconSettingsToTheSdk() throws Exception {
        startGame();
        assertEquals("0 SDK init success", await(user, 1));
        // These expected lines come from the DJIconFlag and DJIconLocation entries of the sample
        // developer info.
        assertTrue(sdkLog().contains("showDownjoyIconAfterLogined(true)"));
        assertTrue(sdkLog().contains("setInitLocation(2)"));
        assertTrue(pay.isEmpty());

        // the payment plugin, when it comes first, reports init as pay result 5
        reset(DownJoyWrapper.class, "isInited");
        // isInited was cleared just before, so this plugin runs init again even though the user
        // plugin already did so.
        new IAPOnlineDownJoy(game);
        assertEquals("5 SDK init success", await(pay, 1));
    }

    @Test
    public void initFailsWithoutAppIdAndLoginLogoutReportIt() throws Exception {
        // With an empty app id the test expects the init failure at once on both listeners (user
        // 1, pay 6), and later login, logout and pay calls to report it again as 5, 8 and 6.
        GameActivity.developerInfo.put("DJAppId", "");
        startGame();
        assertEquals("1 SDK init failed", await(user, 1));
        assertEquals("6 SDK init failed", await(pay, 1));
        game.user.login();
        assertEquals("5 SDK init failed", await(user, 2));
        game.user.logout();
        assertEquals("8 SDK init failed", await(user, 3));
        game.iap.payForProduct(product("6.0", "1"));
        assertEquals("6 SDK init failed", await(pay, 2));
    }

    @Test
    public void loginIsCheckedByTheServer() throws Exception {
        loggedIn("alice");
        assertEquals("2 welcome alice", user.get(1));
        assertTrue(game.user.isLogined());
        assertEquals("dj_alice", game.user.getUserID());
    }

    @Test
    public void loginFailsOnEmptyAccountAndCancel() throws Exception {
        startGame();
        game.user.login();
        // The SDK dialog trims the single space to an empty account and answers with its own code
        // 2001, which the plugin reports as user result 5.
        signIn(" ");
        assertEquals("5 errorCode: 5:account is empty", await(user, 2));
        game.user.login();
        click(dialog("Downjoy login"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("5 errorCode: 6:login cancelled", await(user, 3));
        assertFalse(game.user.isLogined());
    }

    @Test
    public void loginFailsWhenTheServerRefusesOrFails() throws Exception {
        // the order endpoint answers "fail" to a login form; an unknown path answers 404
        GameActivity.developerInfo.put("LoginServerUrl", GameActivity.server.getUrl() + "/order");
        startGame();
        game.user.login();
        signIn("alice");
        assertEquals("5 errorCode: 5:error_no=error=", await(user, 2));
        // This works without restarting, because developerInfo is the table Wrapper holds and
        // UserWrapper reads the URL at every login.
        GameActivity.developerInfo.put("LoginServerUrl", GameActivity.server.getUrl() + "/none");
        game.user.login();
        signIn("alice");
        // The unknown path does not answer 200, so Util calls onError, and the plugin reports that
        // as "errorCode: 5:onError".
        assertEquals("5 errorCode: 5:onError", await(user, 3));
        assertFalse(game.user.isLogined());
    }

    @Test
    public void logoutSignsOutOnceOnly() throws Exception {
        loggedIn("alice");
        // The first logout finds the SDK's account set, clears it and calls onLogoutSuccess
        // (result 7); the second finds no account and gets onLogoutError (result 8).
        game.user.logout();
        assertEquals("7 onLogoutSuccess", await(user, 3));
        assertFalse(game.user.isLogined());
        game.user.logout();
        assertEquals("8 not logged in", await(user, 4));
    }

    @Test
    public void exitReportsOnlyWhenConfirmed() throws Exception {
        startGame();
        game.user.exit();
        // Cancel makes the SDK call back with 2002 and no user result appears, which is why the
        // confirmed exit is only user result 2.
        click(dialog("Exit"), AlertDialog.BUTTON_NEGATIVE);
        game.user.exit();
        click(dialog("Exit"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("12 exit", await(user, 2));
    }

    @Test
    public void memberCentreOpensAndFailsAfterDestroy() throws Exception {
        loggedIn("alice");
        game.user.enterPlatform();
        assertEquals("9 enter platform", await(user, 3));
        assertEquals("Signed in as alice", shadowOf(dialog("Member centre")).getMessage().toString());
        // Destroy reaches the SDK, whose destroy clears its static instance.
        controller.pause().stop().destroy();
        game.user.enterPlatform(); // still logged in: 9, then 10 as no SDK instance is left
        assertEquals("10 error", await(user, 5));
    }

    @Test
    public void payLogsInFirstThenPaysOnlyWhenTheBillingServiceSaysSo() throws Exception {
        startGame();
        // A price of 6.0 times a count of 3 gives the dialog title "Pay 18.0". There is no login
        // yet, so the SDK's login dialog comes first and is answered by signIn.
        game.iap.payForProduct(product("6.0", "3"));
        signIn("bob");
        click(dialog("Pay 18.0"), AlertDialog.BUTTON_POSITIVE);
        // The trailing digits of the order id change from run to run, so they are cut off before
        // the compare, leaving "order dj_bob-".
        assertEquals("1 2001|unpaid: order dj_bob-", await(pay, 1).replaceAll("\\d+$", ""));
        String firstOrder = game.iap.getOrderId();
        // The flag is static; freshProcess resets it to false before each test.
        Downjoy.setPaymentsSucceed(true);
        // With a count of "0" the test expects the title "Pay 6.0", the unit price.
        game.iap.payForProduct(product("6.0", "0"));
        click(dialog("Pay 6.0"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("0 payment success! \n orderNo:" + game.iap.getOrderId(), await(pay, 2));
        assertFalse(firstOrder.equals(game.iap.getOrderId()));
    }

    @Test
    public void payFailures() throws Exception {
        startGame();
        game.iap.payForProduct(product("6.0", "1"));
        click(dialog("Downjoy login"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("1 errorCode: 6:login cancelled", await(pay, 1));

        // IAPWrapper.getOrderInfo gives null when the uid is empty or null; here the plugin counts
        // as logged in without a uid, and the test expects result 4.
        DownJoyWrapper.setLogin(true); // signed in, but no uid from the server
        game.iap.payForProduct(product("6.0", "1"));
        assertEquals("4 something is null", await(pay, 2));

        game.user.login();
        signIn("carol");
        assertEquals("2 welcome carol", await(user, 2));
        game.iap.payForProduct(product(null, "1"));
        assertEquals("1 status error", await(pay, 3));

        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network Wrapper.networkReachable gives false, and the payment is expected
        // to stop with code 3.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.iap.payForProduct(product("6.0", "1"));
        assertEquals("3 Network not available!", await(pay, 4));
    }

    @Test
    public void lifecycleReachesTheSdk() throws Exception {
        startGame();
        // The log is cleared so that only lifecycle lines remain. GameActivity does not pass stop
        // on, so no "stop" line appears between pause and destroy.
        ShadowLog.clear();
        controller.pause();
        controller.resume();
        controller.pause().stop().destroy();
        assertEquals(List.of("pause", "resume", "pause", "destroy"), sdkLog());
        assertNull(DownJoyWrapper.getDownJoyInstance());
    }

    @Test
    public void supportedFunctionsArePublicMethods() {
        startGame();
        assertTrue(game.user.isSupportFunction("logout"));
        assertFalse(game.user.isSupportFunction("fly"));
    }

    @Test
    public void pluginInfoAndDebugLog() throws Exception {
        startGame();
        assertEquals("4.0.1", game.user.getSDKVersion());
        assertEquals("2.1.2_4.0.1", game.iap.getPluginVersion());
        assertEquals("8", game.user.getPluginId());
        game.user.isSupportFunction("login");
        // Before setDebugMode(true) nothing is logged under "UserDownJoy"; afterwards the first
        // line there is the isSupportFunction call.
        assertTrue(ShadowLog.getLogsForTag("UserDownJoy").isEmpty());
        game.user.setDebugMode(true);
        game.user.isSupportFunction("login");
        game.user.logout();
        await(user, 2);
        assertEquals("isSupportFunction(login) invoked!", ShadowLog.getLogsForTag("UserDownJoy").get(0).msg);
        assertEquals("onLogoutError:not logged in", ShadowLog.getLogsForTag("DownJoyWrapper").get(0).msg);
    }

    @Test
    public void landscapeIsToldFromTheConfiguration() {
        // Changing the qualifiers changes the orientation in the application's configuration,
        // which isLandscape is expected to follow.
        RuntimeEnvironment.setQualifiers("land");
        assertTrue(DownJoyWrapper.isLandscape(RuntimeEnvironment.getApplication()));
        RuntimeEnvironment.setQualifiers("port");
        assertFalse(DownJoyWrapper.isLandscape(RuntimeEnvironment.getApplication()));
    }
}
