/*
 * Base class for the Robolectric tests of the example game. Before each test it sets static fields
 * of the plugins and of the SDK class back to false or null by reflection. It also empties
 * PluginWrapper's callback list and the result lists, and builds fresh developer info. Helpers
 * start the Activity, pump the main looper, and wait for dialogs or results while HTTP answers
 * arrive from Util's background threads.
 */
package com.elravik.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.downjoy.Downjoy;
import com.elravik.framework.DownJoyWrapper;
import com.elravik.framework.IAPOnlineDownJoy;
import com.elravik.framework.PluginWrapper;
import com.elravik.framework.UserDownJoy;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the example game as a fresh process would, and plays the player's part in its dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    @Before
    public void freshProcess() throws Exception {
        // The plugins and the SDK keep static state, which outlives a test in Robolectric's sandbox.
        reset(DownJoyWrapper.class, "isInited", "sUid", "mLogined", "mContext", "mDebug", "downJoyinstance");
        // Each name must match a declared static field exactly; otherwise getDeclaredField throws
        // NoSuchFieldException and every test fails in setup.
        reset(UserDownJoy.class, "isDebug");
        reset(IAPOnlineDownJoy.class, "bDebug", "mOrderId");
        reset(Downjoy.class, "sInstance", "sPaymentsSucceed");
        // Without this, callbacks registered by earlier tests' plugins would still get this test's
        // lifecycle events.
        Field callbacks = PluginWrapper.class.getDeclaredField("sCallbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
        // A new table for each test, so a test that changes an entry, such as an empty DJAppId,
        // cannot affect the next one, while the server is reused.
        GameActivity.developerInfo = GameActivity.sampleDeveloperInfo();
        GameActivity.userResults.clear();
        GameActivity.payResults.clear();
    }

    protected static void reset(Class<?> owner, String... names) throws Exception {
        for (String name : names) {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // Boolean fields become false and all others null; a field of another primitive type
            // would make set throw IllegalArgumentException, so only boolean and reference fields
            // may be listed.
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
    }

    protected GameActivity startGame() {
        // setup() takes the Activity through create, start and resume, so onCreate builds the
        // plugins and PluginWrapper.onResume runs before the test continues.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Runs the tasks already posted to the main looper, for example the init callback that
        // Downjoy.getInstance posts.
        idle();
        return game;
    }

    protected static void idle() {
        // Runs only the main-thread tasks queued so far; a task that Util's background thread
        // posts later needs another idle, which waitFor provides.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while HTTP answers arrive. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds, with a check about every 10 ms while idling.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that becomes true right at the
        // deadline still passes; otherwise the message names what was awaited.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    protected static String await(List<String> results, int count) throws InterruptedException {
        // count is 1-based and only a lower bound: await(user, 2) waits for two or more results
        // and returns the second one, at index 1.
        waitFor("result " + count + " in " + results, () -> results.size() >= count);
        return results.get(count - 1);
    }

    /** The showing dialog whose title starts with the given words. */
    protected static AlertDialog dialog(String title) throws InterruptedException {
        waitFor("dialog " + title, () -> {
            // Only the newest dialog is checked, and the title needs only a matching start, so
            // "Pay" matches "Pay 18.0".
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && shadowOf(latest).getTitle().toString().startsWith(title);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Types the account into the Downjoy login dialog and presses Login. */
    protected static void signIn(String account) throws InterruptedException {
        AlertDialog login = dialog("Downjoy login");
        ((EditText) shadowOf(login).getView()).setText(account);
        // The login dialog's view is the EditText that was filled in just before, and its Login
        // button reads that text.
        click(login, AlertDialog.BUTTON_POSITIVE);
    }
}
