/*
 * Robolectric helpers shared by the platform tests. startGame resets the static state kept across
 * tests (engine lines, Facebook session, signed-in player, paid flag) and builds the RAVM
 * activity. launchNext, answer and close take each started activity through its lifecycle, and
 * idle runs posted main-looper work so that async callbacks land before assertions.
 */
package com.dravirio.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.vending.billing.InAppBillingService;
import com.facebook.Session;
import com.google.android.gms.games.GamesClient;
import com.gravity.RAGAVM_us.RAVM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

class Host {
    static RAVM startGame() {
        RAVM.mEngineLines.clear();
        Session.setActiveSession(null);
        GamesClient.signInPlayer(null);
        InAppBillingService.setPaid(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(RAVM.class).setup().get();
    }

    static void setDeviceIds(RAVM game) {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        // Fixed ids make the UUID derived from them predictable; deviceUuidComesFromTheDeviceIds
        // asserts the exact value.
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimSerialNumber("8901410321111851072");
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    static List<String> lines() {
        return RAVM.mEngineLines;
    }

    static ActivityController<?> launchNext() throws ClassNotFoundException {
        Intent intent = nextStarted();
        // The started intent names the activity class. The activity is built with that same intent
        // and taken through setup, so onCreate sees the caller's extras; idling then runs any work
        // it posted.
        ActivityController<?> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        idle();
        return controller;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void answer(Activity activity, int nResultCode, Intent data) {
        // nextStarted takes the request of the screen the activity launched, so receiveResult can
        // answer it as if that screen had returned.
        shadowOf(activity).receiveResult(nextStarted(), nResultCode, data);
        idle();
    }

    static void close(ActivityController<?> controller) {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean awaitLine(String strLine) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds in all, for lines reported from other
        // threads; a final check gives the result.
        for (int i = 0; i < 100 && !lines().contains(strLine); ++i) Thread.sleep(50);
        return lines().contains(strLine);
    }
}
