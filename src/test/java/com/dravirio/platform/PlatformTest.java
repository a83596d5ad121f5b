/*
 * Checks each platform component through the lines it reports to the engine, read back by index
 * from Host.lines, so every assertion fixes both the wording and the order of reports. setUp
 * builds a fresh game with Facebook and Play Games components under listener ids 5 and 6. Billing
 * tests build their component through setUpBilling under id 8. Sign-in flows launch a result
 * activity, answer the screen it starts and then close it.
 */
package com.dravirio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.facebook.Session;
import com.google.android.gms.games.GamesClient;
import com.gravity.RAGAVM_us.RAVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Exact line for listener 5 after a sign-in answered with login(); its JSON repeats that
     * intent's id, name and email extras.
     */
    static final String FB_SIGNED_IN = "nativeSignInFBServiceSuccessed(5, {\"id\":\"10\",\"name\":\"Ann\",\"email\":\"a@b.c\"})";
    /**
     * Reported for listener 5 when initialization finds no login; GP_REQUIRED is the same report
     * for Play Games under listener 6.
     */
    static final String FB_REQUIRED = "nativeSignInFBServiceFailed(5, true, Required SignIn Error)";
    static final String GP_REQUIRED = "nativeSignInGPGameFailed(6, true, Required SignIn Error)";
    private RAVM mGame;
    private GPFacebookServices mFacebook;
    private GPGooglePlayServices mGames;

    @Before
    public void setUp() {
        mGame = Host.startGame();
        mFacebook = new GPFacebookServices(mGame);
        mFacebook.setListener(5);
        mGames = new GPGooglePlayServices(mGame);
        mGames.setListener(6);
    }

    // GPPlatformManager

    @Test
    public void constructingTheManagerRegistersItWithTheEngine() {
        GPPlatformManager manager = new GPPlatformManager(mGame);
        // Host.startGame cleared the engine lines, so the constructor's report is at index 0.
        assertEquals("nativeSetContext(" + mGame + ", " + manager + ")", Host.lines().get(0));
    }

    @Test
    public void deviceUuidComesFromTheDeviceIds() {
        new GPPlatformManager(mGame);
        // A UUID is returned even before the ids are set; after Host.setDeviceIds it is the fixed
        // value derived from them.
        assertNotNull(GPPlatformManager.getDeviceUUID());
        Host.setDeviceIds(mGame);
        assertEquals("ffffffff-9eaf-9658-9ae7-f974680f2967", GPPlatformManager.getDeviceUUID());
    }

    @Test
    public void gcmRegIdIsTheMainActivitys() {
        mGame._regId = "APA91b-registration";
        new GPPlatformManager(mGame).SetMainActivity(mGame);
        assertEquals("APA91b-registration", GPPlatformManager.getGcmRegID());
    }

    @Test
    public void keyEventsGoToTheSetDelegate() {
        GPPlatformManager manager = new GPPlatformManager(mGame);
        manager.dispatchKeyEvent(4);
        manager.setDelegate(7);
        manager.dispatchKeyEvent(4);
        // Before setDelegate, the event goes to delegate 0. Index 0 holds the constructor's
        // context line, so the two events are at indexes 1 and 2.
        assertEquals("nativeDispatchKeyEvent(0, 4)", Host.lines().get(1));
        assertEquals("nativeDispatchKeyEvent(7, 4)", Host.lines().get(2));
    }

    @Test
    public void killProcessKillsThisProcess() {
        new GPPlatformManager(mGame).KillProcessPlatform();
        // ShadowProcess records the kill instead of ending the test process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    // GPFacebookServices

    static Intent login() {
        // Extras the login screen returns; they match the id, name and email inside FB_SIGNED_IN.
        return new Intent().putExtra("id", "10").putExtra("name", "Ann").putExtra("email", "a@b.c");
    }

    private void facebookSignIn(int nResultCode) throws Exception {
        mFacebook.facebookSignIn();
        // Builds the result activity that sign-in launched, answers its login screen with the
        // given code and closes it.
        ActivityController<?> controller = Host.launchNext();
        Host.answer(controller.get(), nResultCode, login());
        Host.close(controller);
    }

    @Test
    public void facebookSignInReportsTheEnteredProfile() throws Exception {
        facebookSignIn(Activity.RESULT_OK);
        assertEquals(FB_SIGNED_IN, Host.lines().get(0));
    }

    @Test
    public void cancelledFacebookLoginFails() throws Exception {
        facebookSignIn(Activity.RESULT_CANCELED);
        // A canceled login screen reports false and the cancellation message.
        assertEquals("nativeSignInFBServiceFailed(5, false, Login was cancelled by the user)", Host.lines().get(0));
    }

    @Test
    public void facebookInitializedOpensACachedLoginOrAsksForSignIn() throws Exception {
        mFacebook.facebookInitailized();
        Host.close(Host.launchNext());
        facebookSignIn(Activity.RESULT_OK);
        // Only the active session is cleared. The second initialization still reports FB_SIGNED_IN
        // at index 2, after FB_REQUIRED at 0 and the sign-in at 1, so the cached login survives
        // the cleared session.
        Session.setActiveSession(null);
        mFacebook.facebookInitailized();
        Host.close(Host.launchNext());
        assertEquals(FB_REQUIRED, Host.lines().get(0));
        assertEquals(FB_SIGNED_IN, Host.lines().get(2));
    }

    @Test
    public void facebookSignOutClearsTheLogin() throws Exception {
        facebookSignIn(Activity.RESULT_OK);
        // Each sign-out reports one line, at indexes 1 and 2. The assertion reads the second one,
        // made with nobody signed in, and index 3 shows the cached login is gone.
        for (int i = 0; i < 2; ++i) {
            mFacebook.facebookSignOut();
            Host.close(Host.launchNext());
        }
        mFacebook.facebookInitailized();
        Host.close(Host.launchNext());
        assertEquals("nativeSingOutFBServiceSuccessed(5)", Host.lines().get(2));
        assertEquals(FB_REQUIRED, Host.lines().get(3));
    }

    @Test
    public void recreatedFacebookActivityKeepsItsSession() throws Exception {
        mFacebook.facebookSignIn();
        ActivityController<?> controller = Host.launchNext();
        // The login screen's request is taken before the activity is destroyed, so the recreated
        // activity can be answered with it.
        Intent loginScreen = Host.nextStarted();
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Host.close(controller);
        // With the active session cleared, only the saved instance state can carry the session
        // into the recreated activity.
        Session.setActiveSession(null);
        controller = Robolectric.buildActivity(GPFacebookServices.GPResultActivity.class).setup(state);
        shadowOf(controller.get()).receiveResult(loginScreen, Activity.RESULT_OK, login());
        Host.idle();
        Host.close(controller);
        assertEquals(FB_SIGNED_IN, Host.lines().get(0));
    }

    // GPGooglePlayServices

    private boolean reportsPlayer(ActivityController<?> controller) throws Exception {
        // The player id comes from the activity's own helper client. The expected line joins the
        // account name and that id with a newline, and the activity must also have finished
        // itself.
        GamesClient client = ((GPGooglePlayServices.GPResultActivity) controller.get()).mHelper.getGamesClient();
        boolean bReported = Host.awaitLine("nativeSignInGPGameSuccessed(6, ann@b.c\n" + client.getCurrentPlayerId() + ")")
                && controller.get().isFinishing();
        Host.close(controller);
        return bReported;
    }

    private ActivityController<?> gamesSignIn(String strAccountName, int nResultCode) throws Exception {
        mGames.googlePlayGameSignIn();
        ActivityController<?> controller = Host.launchNext();
        // The account is set after launching and before answering, so the sign-in that follows the
        // answer uses it; null sets no account.
        GamesClient.signInPlayer(strAccountName);
        Host.answer(controller.get(), nResultCode, null);
        return controller;
    }

    @Test
    public void gamesInitializedReportsTheSignedInPlayerOrAsksForSignIn() throws Exception {
        mGames.googlePlayGameInitailized();
        Host.close(Host.launchNext());
        GamesClient.signInPlayer("ann@b.c");
        mGames.googlePlayGameInitailized();
        // The first initialization found no player and reported GP_REQUIRED at index 0. Once a
        // player is signed in, initializing again reports that player.
        assertTrue(reportsPlayer(Host.launchNext()));
        assertEquals(GP_REQUIRED, Host.lines().get(0));
    }

    @Test
    public void gamesSignInReportsThePlayerThatSignedIn() throws Exception {
        assertTrue(reportsPlayer(gamesSignIn("ann@b.c", Activity.RESULT_OK)));
    }

    @Test
    public void cancelledGamesSignInReportsTheError() throws Exception {
        Host.close(gamesSignIn(null, Activity.RESULT_CANCELED));
        // The cancel answer gives activity result 0 (RESULT_CANCELED) next to the stored failure's
        // error code, both formatted by GameHelper.onActivityResult.
        assertEquals("nativeSignInGPGameFailed(6, false, Sign-in failed (error code 4, activity result 0))", Host.lines().get(0));
    }

    @Test
    public void gamesSignOutSignsThePlayerOut() throws Exception {
        // Signing out with nobody signed in still reports at index 0. The player report then takes
        // index 1, the real sign-out's success index 2, and the next initialization's GP_REQUIRED
        // index 3.
        mGames.googlePlayGameSignOut();
        Host.close(Host.launchNext());
        GamesClient.signInPlayer("ann@b.c");
        mGames.googlePlayGameInitailized();
        assertTrue(reportsPlayer(Host.launchNext()));
        mGames.googlePlayGameSignOut();
        Host.close(Host.launchNext());
        mGames.googlePlayGameInitailized();
        Host.close(Host.launchNext());
        assertEquals("nativeSingOutGPGameSuccessed(6)", Host.lines().get(2));
        assertEquals(GP_REQUIRED, Host.lines().get(3));
    }

    @Test
    public void otherGamesActivityResultsFail() throws Exception {
        mGames.googlePlayGameSignIn();
        ActivityController<?> controller = Host.launchNext();
        Host.nextStarted();
        // The screen the activity started is taken first. The result then arrives with a code
        // other than RC_RESOLVE, which GameHelper ignores, and the activity reports an unknown
        // error.
        shadowOf(controller.get()).callOnActivityResult(1234, Activity.RESULT_OK, null);
        Host.close(controller);
        assertEquals("nativeSignInGPGameFailed(6, false, UnKnown Error)", Host.lines().get(0));
    }

    // GPInAppBilling

    static GPInAppBilling setUpBilling(RAVM game) {
        // Registers InAppBillingService for the Play Store billing component so that IabHelper's
        // bindService succeeds. Without this, the bind is refused, as in
        // billingSetupWithoutBillingServiceFails.
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), new InAppBillingService(game));
        GPInAppBilling billing = new GPInAppBilling(game, "c3RvcmUga2V5");
        // Idling delivers the service connection, so setup completes before any purchase is
        // requested.
        Host.idle();
        billing.setListener(8);
        return billing;
    }

    @Test
    public void billingSetupWithoutBillingServiceFails() {
        GPInAppBilling billing = new GPInAppBilling(mGame, "c3RvcmUga2V5");
        Host.idle();
        assertFalse(billing.requestPurchase("gem", 1001, "extra"));
        // The refused bind gives IabHelper's unavailable result. It is logged under the
        // GPInAppBilling tag, and requestPurchase then returns false.
        assertEquals("Problem setting up in-app: IabResult: Billing service unavailable (response -1001)",
                ShadowLog.getLogsForTag("GPInAppBilling").get(0).msg);
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        assertTrue(setUpBilling(mGame).requestPurchase("gem", 1001, "extra"));
        Host.close(Host.launchNext());
        // While unpaid, InAppBillingService answers getBuyIntent with response 1, so
        // launchPurchaseFlow reports 1 with its "Unable to buy" message.
        assertEquals("nativePurchaseFailed(8, 1, Unable to buy gem)", Host.lines().get(0));
    }

    @Test
    public void paidPurchaseWithoutTheStoresSignatureFails() throws Exception {
        // Paid, getBuyIntent returns a buy intent whose screen carries the SKU as an extra.
        InAppBillingService.setPaid(true);
        setUpBilling(mGame).requestPurchase("gem", 1001, "extra");
        ActivityController<?> controller = Host.launchNext();
        assertEquals("gem", Host.nextStarted().getStringExtra("sku"));
        Intent storeResult = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl")
                .putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"1\",\"productId\":\"gem\",\"purchaseToken\":\"t\"}");
        // The signature does not verify against the configured key, so verifyPurchase returns
        // false and the purchase fails with -1003.
        shadowOf(controller.get()).callOnActivityResult(1001, Activity.RESULT_OK, storeResult);
        Host.close(controller);
        assertEquals("nativePurchaseFailed(8, -1003, Signature verification failed for gem)", Host.lines().get(0));
        // After the failure, the component's pending purchase state is reset: the request code
        // goes back to -1, and the item and extra data are cleared.
        assertEquals(-1, GPInAppBilling.mRequestCode);
        assertEquals("", GPInAppBilling.mItemID + GPInAppBilling.mExtraData);
    }

    @Test
    public void destroyDisposesTheBillingHelper() {
        GPInAppBilling billing = setUpBilling(mGame);
        billing.destroy();
        // destroy unbinds the billing connection once, and the disposed helper refuses further
        // purchases.
        assertEquals(1, shadowOf(mGame.getApplication()).getUnboundServiceConnections().size());
        assertFalse(billing.requestPurchase("gem", 1001, "extra"));
    }
}
