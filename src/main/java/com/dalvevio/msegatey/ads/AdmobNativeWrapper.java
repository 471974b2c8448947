/*
 * Wraps an AdMob NativeExpressAdView behind AdWrapper, setting its size, unit id and padding and
 * requesting an ad as soon as the wrapper is constructed.
 */
package com.dalvevio.msegatey.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.dalvevio.msegatey.AppLog;

final class AdmobNativeWrapper extends AdWrapper {
    /**
     * Assigned only in the constructor and returned by getView, so AdManager can place it in a
     * layout.
     */
    private NativeExpressAdView nativeAdView;
    private final AdSize size;

    public AdmobNativeWrapper(final Context context, final AdSize size) {
        super();
        AppLog.info("databasesetup.Ads.LargeNativeAdmobAdd","Create LargeNativeAdmobAdd");
        this.size = size;
        this.nativeAdView = new NativeExpressAdView(context);
        if (size.equals(AdSize.MEDIUM_RECTANGLE)) {
            this.nativeAdView.setPadding(-50, 0, -50, 0);
        } else {
            this.nativeAdView.setPadding(-10, 0, -10, 0);
        }
        this.nativeAdView.setAdUnitId("YOUR_ADMOB_NATIVE_AD_UNIT_ID");
        this.nativeAdView.setAdSize(size);

        final AdRequest request = new AdRequest.Builder().build();
        // Loading starts before AdManager attaches its listener through setListener, which it does
        // right after construction.
        this.nativeAdView.loadAd(request);
    }

    /**
     * Unlike pause and resume, this does not check for null.
     */
    @Override
    final void destroy() {
        this.nativeAdView.destroy();
    }

    @Override
    public final void pause() {
        if (this.nativeAdView != null) {
            this.nativeAdView.pause();
        }
    }

    @Override
    public final void resume() {
        if (this.nativeAdView != null) {
            this.nativeAdView.resume();
        }
    }

    @Override
    public final void setListener(final AdListener listener) {
        this.nativeAdView.setAdListener(listener);
    }

    @Override
    public final View getView() {
        return this.nativeAdView;
    }
}
