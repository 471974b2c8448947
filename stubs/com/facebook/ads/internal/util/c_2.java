// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): logs an error
// report.
package com.facebook.ads.internal.util;

import android.util.Log;

public final class c_2 {
    public static void a(String report) {
        Log.e("FacebookAds", report);
    }
}
