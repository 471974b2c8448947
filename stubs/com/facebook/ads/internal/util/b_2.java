// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): builds an
// error report from an exception and a text.
package com.facebook.ads.internal.util;

import android.util.Log;

public final class b_2 {
    public static String a(Throwable e, String message) {
        return message + ": " + Log.getStackTraceString(e);
    }
}
