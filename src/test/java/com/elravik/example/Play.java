/*
 * Plays one scripted session of the example game: init, sign-in, a paid purchase, the member
 * centre, logout, exit and destroy. A marker line is printed before each step, so the results
 * printed by GameActivity's listeners appear under the step that caused them. There are no
 * assertions of its own; only the waits inherited from GameTest can fail it.
 */
package com.elravik.example;

import android.app.AlertDialog;

import com.downjoy.Downjoy;
import com.elravik.framework.DownJoyWrapper;

import java.util.Hashtable;

import org.junit.Test;

/** The start: the example game played once as a player would; each result is printed as it comes. */
public class Play extends GameTest {
    @Test
    public void play() throws Exception {
        startGame();
        await(GameActivity.userResults, 1);
        System.out.println("> login as player1");
        game.user.login();
        signIn("player1");
        await(GameActivity.userResults, 2);
        System.out.println("> buy 2 x Gem at 6.0 (paid)");
        // Without this the SDK's payment dialog answers unpaid and the purchase result is a
        // failure.
        Downjoy.setPaymentsSucceed(true);
        Hashtable<String, String> product = new Hashtable<String, String>();
        product.put("Product_Name", "Gem");
        product.put("Product_Price", "6.0");
        product.put("Product_Count", "2");
        game.iap.payForProduct(product);
        // "Pay" needs only to match the start of the title, which here is "Pay 12.0" for two Gems
        // at 6.0.
        click(dialog("Pay"), AlertDialog.BUTTON_POSITIVE);
        await(GameActivity.payResults, 1);
        System.out.println("> member centre");
        game.user.enterPlatform();
        // The member-centre result is not checked, so a single idle is enough to run its queued
        // work.
        idle();
        System.out.println("> logout");
        game.user.logout();
        idle();
        System.out.println("> exit");
        game.user.exit();
        click(dialog("Exit"), AlertDialog.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        System.out.println("> destroyed; Downjoy instance: " + DownJoyWrapper.getDownJoyInstance());
    }
}
