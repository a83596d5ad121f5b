package com.dravirio.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gravity.RAGAVM_us.RAVM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GPPlatformManagerTest {
    private RAVM mGame;
    private GPPlatformManager mManager;

    @Before
    public void setUp() {
        mGame = Host.startGame();
        shadowOf(mGame.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        mManager = new GPPlatformManager(mGame);
    }

    @Test
    public void constructingRegistersWithTheEngine() {
        assertEquals("nativeSetContext(" + mGame + ", " + mManager + ")", Host.lines().get(0));
    }

    @Test
    public void deviceUuidComesFromTheDeviceIds() {
        assertNotNull(GPPlatformManager.getDeviceUUID());

        TelephonyManager telephony = (TelephonyManager) mGame.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId("356938035643809");
        shadowOf(telephony).setSimSerialNumber("8901410321111851072");
        Settings.Secure.putString(mGame.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("ffffffff-9eaf-9658-9ae7-f974680f2967", GPPlatformManager.getDeviceUUID());
    }

    @Test
    public void gcmRegIdIsTheMainActivitys() {
        mGame._regId = "APA91b-registration";
        mManager.SetMainActivity(mGame);
        assertEquals("APA91b-registration", GPPlatformManager.getGcmRegID());
    }

    @Test
    public void keyEventsGoToTheSetDelegate() {
        mManager.dispatchKeyEvent(4);
        mManager.setDelegate(7);
        mManager.dispatchKeyEvent(4);
        assertEquals("nativeDispatchKeyEvent(0, 4)", Host.lines().get(1));
        assertEquals("nativeDispatchKeyEvent(7, 4)", Host.lines().get(2));
    }

    @Test
    public void killProcessKillsThisProcess() {
        mManager.KillProcessPlatform();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
