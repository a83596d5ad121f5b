/*
 * Keeps the platform context and main activity in static fields for native code, and registers
 * itself with native code on construction. It also forwards key codes, ends the process, builds a
 * device UUID and returns the stored GCM registration id.
 */
package com.dravirio.platform;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.gravity.RAGAVM_us.RAVM;

import java.util.UUID;

public class GPPlatformManager {
	private static Context mPlatformContext;
    private static RAVM mMainActivity;
    private int mDelegate = 0;
	
	public GPPlatformManager( Context _context ) {
		SetPlatformContext(_context);		
	}
	
	public void SetMainActivity( RAVM _MainActivity ) {
        mMainActivity = _MainActivity;
    }
	
    void SetPlatformContext( Context _context ) {
		mPlatformContext = _context;
		nativeSetContext( _context, this );
	}	
    
    final Context GetPlatformContext() {
    	return mPlatformContext;
    	
    }
	
    public void setDelegate( int nDelegate ) {
    	mDelegate = nDelegate;
    }

	private native void nativeSetContext( Context _context, GPPlatformManager _Manager );
    private native void nativeDispatchKeyEvent(int delegate, int nKEYCODE);

    public void dispatchKeyEvent(int nKEYCODE) {
        nativeDispatchKeyEvent(mDelegate, nKEYCODE);
    }

    public void KillProcessPlatform() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A null id becomes the text "null" through string concatenation. The Android id hash,
     * sign-extended, fills the high 64 bits, and the device hash sits above the serial hash in the
     * low 64 bits. For example, hashes 1 and -1 give 0x00000001FFFFFFFF.
     */
    public static String getDeviceUUID() {
        TelephonyManager tm = (TelephonyManager) mPlatformContext.getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice = "" + tm.getDeviceId();
        String tmSerial = "" + tm.getSimSerialNumber();
        String tmAndroidId = "" + Settings.Secure.getString(mPlatformContext.getContentResolver(), Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(tmAndroidId.hashCode(), ((long)tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
        return deviceUuid.toString();
    }

    /**
     * SetMainActivity must have been called first.
     */
    public static String getGcmRegID() {
        return mMainActivity._regId;
    }
}
