// Stand-in for the AdMob SDK (an ad service, not rebuilt here): the native express ad view,
// loading like AdView.
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context) {
        super(context);
    }
}
