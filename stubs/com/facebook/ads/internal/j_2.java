// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): b tells
// whether the debug overlay is shown, which is in a debuggable app.
package com.facebook.ads.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class j_2 {
    public static boolean b(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
