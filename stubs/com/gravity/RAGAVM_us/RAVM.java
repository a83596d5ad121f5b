/* Stand-in for the game's main activity, a host that is not this project's: it loads the engine's
 * stand-in library and keeps each line that the engine reports, for the example and tests to read. */
package com.gravity.RAGAVM_us;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RAVM extends Activity {
    public static final List<String> mEngineLines = Collections.synchronizedList(new ArrayList<String>());
    public String _regId;
    public boolean mAbsoluteRunning;
    public boolean mOnPause;

    static {
        System.loadLibrary("engine");
    }

    public void SetAbsoluteRunning(boolean bRunning) {
        mAbsoluteRunning = bRunning;
    }

    public void SetOnPause(boolean bPause) {
        mOnPause = bPause;
    }

    public static void onEngineLine(String strLine) {
        System.out.println("engine: " + strLine);
        mEngineLines.add(strLine);
    }
}
