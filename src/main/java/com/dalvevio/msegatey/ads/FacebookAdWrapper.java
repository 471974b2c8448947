/*
 * Adapts a Facebook AdView to AdWrapper. The constructor picks a placement and size from the AdMob
 * size it is given and starts the load; setListener turns Facebook callbacks into AdMob AdListener
 * calls; and destroy releases the view's internal state field by field. pause and resume do
 * nothing for this kind of ad.
 */
package com.dalvevio.msegatey.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.internal.DisplayAdController;
import com.facebook.ads.internal.j_2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.dalvevio.msegatey.AppLog;

public final class FacebookAdWrapper extends AdWrapper {
    AdView adView;
    private final AdSize size;

    public FacebookAdWrapper(final Context context, final AdSize size) {
        super();
        AppLog.info("databasesetup.Ads.FaceAdView", "Create FaceAdView");
        this.size = size;
        // Only MEDIUM_RECTANGLE gets the medium placement; every other AdMob size, BANNER
        // included, gets the banner placement.
        if (size.equals(AdSize.MEDIUM_RECTANGLE)) {
            this.adView = new AdView(context, "YOUR_FACEBOOK_MEDIUM_PLACEMENT_ID",
                    com.facebook.ads.AdSize.e);
            this.adView.setPadding(-50, 0, -50, 0);
        } else {
            this.adView = new AdView(context,
                    "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
                    com.facebook.ads.AdSize.c);
            this.adView.setPadding(-10, 0, -10, 0);
        }

        // Start loading the ad
        // The first branch runs only while d is unset. Setting d sends any later start through the
        // else branch.
        if (!this.adView.d) {
            this.adView.a.b();
            this.adView.d = true;
        } else if (this.adView.a != null) {
            this.adView.a.e();
            this.adView.a.b();
        }
    }

    /**
     * The DisplayAdController block runs only while that field is non-null and sets it to null at
     * the end. Before that, it unregisters the screen state receiver if one is registered; a
     * failed unregister is reported through the Facebook utilities, and teardown continues.
     */
    @Override
    final void destroy() {
        if (this.adView.a != null) {
            final DisplayAdController internalAdView = this.adView.a;
            if (internalAdView.h) {
                try {
                    internalAdView.b.unregisterReceiver(internalAdView.g_3);
                    internalAdView.h = false;
                } catch (final Exception e) {
                    com.facebook.ads.internal.util.c_2.a(com.facebook.ads.internal.util.b_2.a(e,
                            "Error unregistering screen state receiever"));
                }
            }
            internalAdView.e();
            DisplayAdController.a(internalAdView.e);
            internalAdView.c.a();
            internalAdView.f = null;
            internalAdView.d_3 = false;
            this.adView.a = null;
        }
        if (this.adView.c != null && j_2.b(this.adView.getContext())) {
            this.adView.c.a();
            this.adView.b.getOverlay().remove(this.adView.c);
        }
        this.adView.removeAllViews();
        this.adView.b = null;
    }

    @Override
    final void setListener(final AdListener listener) {
        // Each Facebook callback is forwarded to the given AdMob listener, which is how
        // AdManager's fallback and show logic react to Facebook ads.
        this.adView.setAdListener(new AbstractAdListener() {
            public final void a(final Ad ad, final AdError error) {
                super.a(ad, error);
                AppLog.error("databasesetup.Ads.FaceAdView", "onError Add load=" + error.j);
                // Every Facebook error reaches the listener as
                // AdRequest.ERROR_CODE_INTERNAL_ERROR; the Facebook error detail goes only to the
                // log.
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }

            public final void b(final Ad ad) {
                super.b(ad);
                listener.onAdLeftApplication();
            }

            public final void a(final Ad ad) {
                super.a(ad);
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Does nothing, so AdController.pause and resume have no effect while the medium slot holds a
     * Facebook ad.
     */
    @Override
    public final void pause() {
        return;
    }

    @Override
    public final void resume() {
        return;
    }

    @Override
    public final View getView() {
        return this.adView;
    }
}
