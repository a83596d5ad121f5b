package com.dravirio.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GPFacebookServicesTest {
    static final String PROFILE = "{\"id\":\"10\",\"name\":\"Ann\",\"email\":\"ann@example.com\"}";
    private GPFacebookServices mFacebook;

    @Before
    public void setUp() {
        mFacebook = new GPFacebookServices(Host.startGame());
        mFacebook.setListener(5);
    }

    @After
    public void tearDown() {
        Session.setActiveSession(null);
    }

    static Intent login() {
        return new Intent().putExtra("id", "10").putExtra("name", "Ann").putExtra("email", "ann@example.com");
    }

    private ActivityController<? extends Activity> signIn(int nResultCode) throws Exception {
        mFacebook.facebookSignIn();
        ActivityController<? extends Activity> controller = Host.launchNext();
        Host.answer(controller.get(), nResultCode, login());
        Host.close(controller);
        return controller;
    }

    @Test
    public void signInReportsTheEnteredProfile() throws Exception {
        signIn(Activity.RESULT_OK);
        assertEquals("nativeSignInFBServiceSuccessed(5, " + PROFILE + ")", Host.lines().get(0));
    }

    @Test
    public void cancelledLoginFails() throws Exception {
        signIn(Activity.RESULT_CANCELED);
        assertEquals("nativeSignInFBServiceFailed(5, false, Login was cancelled by the user)", Host.lines().get(0));
    }

    @Test
    public void initializedOpensACachedLoginOrAsksForSignIn() throws Exception {
        mFacebook.facebookInitailized();
        Host.close(Host.launchNext());
        signIn(Activity.RESULT_OK);
        Session.setActiveSession(null);
        mFacebook.facebookInitailized();
        Host.close(Host.launchNext());
        assertEquals("nativeSignInFBServiceFailed(5, true, Required SignIn Error)", Host.lines().get(0));
        assertEquals("nativeSignInFBServiceSuccessed(5, " + PROFILE + ")", Host.lines().get(2));
    }

    @Test
    public void signOutClearsTheLogin() throws Exception {
        signIn(Activity.RESULT_OK);
        mFacebook.facebookSignOut();
        Host.close(Host.launchNext());
        mFacebook.facebookInitailized();
        Host.close(Host.launchNext());
        assertEquals("nativeSingOutFBServiceSuccessed(5)", Host.lines().get(1));
        assertEquals("nativeSignInFBServiceFailed(5, true, Required SignIn Error)", Host.lines().get(2));
    }

    @Test
    public void recreatedActivityKeepsItsSession() throws Exception {
        mFacebook.facebookSignIn();
        ActivityController<? extends Activity> controller = Host.launchNext();
        Intent loginScreen = Host.nextStarted();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Host.close(controller);
        Session.setActiveSession(null);

        controller = Robolectric.buildActivity(GPFacebookServices.GPResultActivity.class).setup(state);
        shadowOf(controller.get()).receiveResult(loginScreen, Activity.RESULT_OK, login());
        Host.idle();
        Host.close(controller);
        assertEquals("nativeSignInFBServiceSuccessed(5, " + PROFILE + ")", Host.lines().get(0));
    }
}
