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

/**
 * Wraps the Facebook SDK AdView. Only MEDIUM_RECTANGLE is told apart; every other size is treated
 * as a banner.
 */
public final class FacebookAdWrapper extends AdWrapper {
    AdView adView;
    private final AdSize size;

    public FacebookAdWrapper(final Context context, final AdSize size) {
        super();
        final String tag = "databasesetup.Ads.FaceAdView";
        AppLog.info(tag, "Create FaceAdView");
        this.size = size;
        if (size.equals(AdSize.MEDIUM_RECTANGLE)) {
            this.adView = new AdView(context, "YOUR_FACEBOOK_MEDIUM_PLACEMENT_ID",
                    com.facebook.ads.AdSize.e);
            // setPadding takes pixels: -50 on each side for medium, -10 for the banner.
            this.adView.setPadding(-50, 0, -50, 0);
        } else {
            this.adView = new AdView(context,
                    "YOUR_FACEBOOK_BANNER_PLACEMENT_ID",
                    com.facebook.ads.AdSize.c);
            this.adView.setPadding(-10, 0, -10, 0);
        }

        // Start loading the ad
        final AdView ad_view1 = this.adView;
        // The first branch runs only while d is unset. Setting d sends any later start through the
        // else branch.
        if (!ad_view1.d) {
            ad_view1.a.b();
            ad_view1.d = true;
        } else if (ad_view1.a != null) {
            final DisplayAdController internalAdView = ad_view1.a;
            internalAdView.e();
            internalAdView.b();
        }
    }

    /**
     * Clearing a at the end makes a repeated destroy skip the controller teardown. removeAllViews
     * empties the AdView even if it is still attached.
     */
    @Override
    final void destroy() {
        final AdView ad_view1 = this.adView;
        if (ad_view1.a != null) {
            final DisplayAdController internalAdView = ad_view1.a;
            if (internalAdView.h) {
                // An exception while unregistering is caught, so teardown continues; h then stays
                // true.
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
            ad_view1.a = null;
        }
        if (ad_view1.c != null && j_2.b(ad_view1.getContext())) {
            ad_view1.c.a();
            ad_view1.b.getOverlay().remove(ad_view1.c);
        }
        ad_view1.removeAllViews();
        ad_view1.b = null;
    }

    @Override
    final void setListener(final AdListener listener) {
        // The two-argument a (with AdError) maps to a load failure, b to leaving the app, and the
        // one-argument a to a load. Every Facebook error reaches AdManager as
        // ERROR_CODE_INTERNAL_ERROR.
        this.adView.setAdListener(new com.facebook.ads.AbstractAdListener() {
            public final void a(final Ad arg0, final AdError arg1) {
                super.a(arg0, arg1);
                final String tag = "databasesetup.Ads.FaceAdView";
                AppLog.error(tag , "onError Add load=" + arg1.j);
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }

            public final void b(final Ad arg0) {
                super.b(arg0);
                listener.onAdLeftApplication();
            }

            public final void a(final Ad arg0) {
                super.a(arg0);
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Pause and resume have no effect on this network, so AdController.pause/resume leave it
     * unchanged.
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
