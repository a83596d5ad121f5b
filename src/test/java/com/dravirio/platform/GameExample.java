/*
 * Runs each platform component once, in order, against a fresh RAVM activity, and prints values
 * instead of asserting them. Each call that starts an activity is followed by building it with
 * Host.launchNext and then closing it, so the started screen runs before the next step. The
 * Facebook login is answered with PlatformTest.login, and billing is set up through
 * PlatformTest.setUpBilling.
 */
package com.dravirio.platform;

import android.app.Activity;

import com.gravity.RAGAVM_us.RAVM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        RAVM game = Host.startGame();
        Host.setDeviceIds(game);
        // A fixed registration id; gcmRegIdIsTheMainActivitys checks that getGcmRegID returns it
        // after SetMainActivity.
        game._regId = "APA91b-example-registration";

        GPPlatformManager manager = new GPPlatformManager(game);
        manager.SetMainActivity(game);
        manager.setDelegate(1);
        System.out.println("getDeviceUUID: " + GPPlatformManager.getDeviceUUID());
        System.out.println("getGcmRegID: " + GPPlatformManager.getGcmRegID());
        manager.dispatchKeyEvent(4);
        manager.KillProcessPlatform();

        GPFacebookServices facebook = new GPFacebookServices(game);
        facebook.setListener(2);
        facebook.facebookInitailized();
        Host.close(Host.launchNext());
        facebook.facebookSignIn();
        ActivityController<?> controller = Host.launchNext();
        Host.answer(controller.get(), Activity.RESULT_OK, PlatformTest.login());
        Host.close(controller);

        GPGooglePlayServices games = new GPGooglePlayServices(game);
        games.setListener(3);
        games.googlePlayGameInitailized();
        Host.close(Host.launchNext());

        GPInAppBilling billing = PlatformTest.setUpBilling(game);
        // Host.startGame left the billing service unpaid, so the purchase started here ends in a
        // failure reported with response 1.
        System.out.println("requestPurchase: " + billing.requestPurchase("gem_pack", 1001, "example"));
        Host.close(Host.launchNext());
    }
}
