// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.SdkLog: logs through android.util.Log; info
// is dropped once verbose log is disabled, debug is written only in debug mode.
package com.tendcloud.tenddata.game;

import android.util.Log;

public class SdkLog {

    private static final String TAG = "TDGA";
    public static boolean debugMode;
    public static boolean verboseDisabled;

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void errorWithCause(String msg, String cause) {
        Log.e(TAG, msg + " " + cause);
    }

    public static void info(String msg) {
        infoWithTag(TAG, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        if (!verboseDisabled) {
            Log.i(tag, msg);
        }
    }

    public static void debug(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
