/*
 * Sends a caught exception to the Firebase crash log as one string made of the location text, the
 * exception's cause and its stack trace, and does nothing when the exception is null.
 */
package com.dalvevio.msegatey.Utlise;

import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;

public final class CrashLogger {
    public static void logError(Exception e,String locationOfCrash) {
        if (e != null) {
            FirebaseCrash.log(locationOfCrash+e.getCause()+ Log.getStackTraceString(e));
        }
    }
}
