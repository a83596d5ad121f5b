package com.dravirio.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gravity.RAGAVM_us.RAVM;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The host's part, for the example and the tests: Android starts the game and launches the
 * activities that the services start; the engine's lines are read from the game's stand-in.
 */
class Host {
    /** An RSA public key (X.509, base64) whose private key no one here has. */
    static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA9htPZwcroRX1BiLLHwGy43NFBkRJLLtJJRTWzsO3qyxPxkEylFf6"
            + "EqdbDuKPHx6GGaeqtS25Xw2Kwq+FNXkyLbscYjfysVtKPcrNcV/pQr6U6Mje+SJIZMblq8Yrba0F8PrVC8+a5fBQpIs7R6UjW3p6+DM/uO+Zl+Mgwd"
            + "Yoic+U+7lF7eNAFxHUdPALMeIrJmqbTFeurCA+ukV6BfO9m2kVrn1OIGPENXY6BwLJN/3HR+7o8XYdcxXyl6S1yHp52UKqK39c/s4mT6NmgTWvRLpUHh"
            + "wwMmWd5jyTXlBOeuM61G7MGvv50jeuJCqrVwMiKA1JdX+3KNp1v47j3A55MQIDAQAB";

    static RAVM startGame() {
        RAVM.mEngineLines.clear();
        return Robolectric.buildActivity(RAVM.class).setup().get();
    }

    static List<String> lines() {
        return RAVM.mEngineLines;
    }

    /** Launches the activity that the code last started, and runs what it posted. */
    static ActivityController<? extends Activity> launchNext() throws ClassNotFoundException {
        Intent intent = nextStarted();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen that the activity started for result answers it. */
    static void answer(Activity activity, int nResultCode, Intent data) {
        shadowOf(activity).receiveResult(nextStarted(), nResultCode, data);
        idle();
    }

    static void close(ActivityController<? extends Activity> controller) {
        controller.pause().stop().destroy();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a line that arrives on another thread. */
    static boolean awaitLine(String strLine) throws InterruptedException {
        for (int i = 0; i < 100 && !lines().contains(strLine); ++i) {
            Thread.sleep(50);
        }
        return lines().contains(strLine);
    }
}
