/*
 * Common contract that lets AdManager handle AdMob and Facebook ad views the same way for
 * lifecycle, view access and load callbacks.
 */
package com.dalvevio.msegatey.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;

public abstract class AdWrapper {
    AdWrapper() {}

    abstract void destroy();

    abstract View getView();

    public abstract void pause();

    public abstract void resume();

    abstract void setListener(AdListener listener);
}
