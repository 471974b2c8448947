/*
 * Wraps one AdMob AdView behind the AdWrapper contract. The constructor builds the view, picks the
 * ad unit and side padding from the requested size, and starts loading an ad at once. The
 * overrides pass listener, destroy, pause and resume calls to that same view, and getView hands it
 * to the host for placement in a layout.
 */
package com.dalvevio.msegatey.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dalvevio.msegatey.AppLog;

final class NormalAdmobAd  extends  AdWrapper {
    AdView adView;
    private  final AdSize adSize;

    public NormalAdmobAd(Context context,AdSize adSize) {
        AppLog.log("databasesetup.Ads.NormalAdmobAdd","Create NormalAdmobAdd");
        adView=new AdView(context);
        this.adSize=adSize;
        // Only MEDIUM_RECTANGLE gets the wider negative side padding and its own unit id; every
        // other size, banners included, takes the second branch.
        if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
            adView.setPadding(-50, 0, -50, 0);
            adView.setAdUnitId("YOUR_MEDIUM_RECTANGLE_AD_UNIT_ID");
        }else {
            adView.setPadding(-10, 0, -10, 0);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        }
        adView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder()
                  .build();
        adView.loadAd(adRequest);
    }

    @Override
    final void destroy() {
        adView.destroy();
    }

    @Override
    public final void setListener(AdListener listener){
        adView.setAdListener(listener);
    }

    @Override
    public final View getView() {
        return adView;
    }

    @Override
    public final void pause() {
        if (adView!=null)
        adView.pause();
    }

    @Override
    public final void resume() {
        if (adView != null)
            adView.resume();
    }
}
