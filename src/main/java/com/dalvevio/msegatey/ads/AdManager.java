/*
 * Creates, tracks and places the medium-rectangle and banner ads, choosing AdMob or Facebook at
 * random for each new ad. A show call stores the target layout through a WeakReference and makes
 * sure an ad exists; if that ad has already loaded it is attached at once, and otherwise the ad's
 * listener sets the loaded flag on success and repeats the same show call with the stored layout.
 * A failed Facebook ad is replaced by an AdMob ad of the same size, and that ad's own listener
 * finishes the path. destroy resets both slots so the next load starts fresh.
 */
package com.dalvevio.msegatey.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.dalvevio.msegatey.AppLog;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.ParseObject;

import java.lang.ref.WeakReference;
import java.util.Random;

public final class AdManager {
    public AdWrapper bannerAd;
    private final String tag = "databasesetup.Ads.Ads";
    private final Context context;
    private final Random random;
    /**
     * Weak references let an ad outlive its layout without holding on to it; both layout fields
     * are replaced on every show call.
     */
    WeakReference<LinearLayout> bannerLayout;
    /**
     * Set by the ad listener on a successful load and cleared on a Facebook failure or by destroy;
     * the show methods attach the view only while it is true.
     */
    boolean bannerLoaded;
    /**
     * Created lazily by loadMediumAd and reset to null by destroy; a failed Facebook load replaces
     * it with an AdMob ad.
     */
    AdWrapper mediumAd = null;
    WeakReference<LinearLayout> mediumLayout;
    public boolean mediumLoaded = false;
    /**
     * True while the medium ad is AdMob's native one, whose row gets a fixed height.
     */
    public boolean large;

    AdManager(final Context context) {
        this.bannerAd = null;
        this.context = context;
        this.random = new Random();
    }

    protected final void loadMediumAd() {
        if (this.mediumAd == null) {
            this.mediumAd = createRandomAd(AdSize.MEDIUM_RECTANGLE);
        }
    }

    /**
     * Serialises the layout changes made by the runnables that addAdToLayout posts; nothing else
     * in the class takes it.
     */
    final Object lock = new Object();

    /**
     * Posts the move to a Handler bound to the calling thread's Looper, so the caller must run on
     * a Looper thread. An ad already inside the target layout is left where it is, and one inside
     * another parent is detached first, since a view can have only one parent. Any exception is
     * logged and queued to Parse as an AddError object carrying the stack trace and device info.
     */
    private void addAdToLayout(final View ad, final WeakReference<LinearLayout> layout) {
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public final void run() {
                try {
                    AppLog.debug(tag,"AddAdToLayout" + "0");
                    synchronized (AdManager.this.lock) {
                        if (layout != null) {
                            final LinearLayout view = layout.get();
                            AppLog.debug(tag,"AddAdToLayout" + "1");
                            if (view != null) {
                                final ViewGroup parentView = (ViewGroup) ad.getParent();
                                AppLog.debug(tag,"AddAdToLayout" + "2");
                                if (parentView != null) {
                                    AppLog.debug(tag,"AddAdToLayout" + "3");
                                    if (!parentView.equals(view)) {
                                        AppLog.debug(tag,"AddAdToLayout" + "4");
                                        parentView.removeView(ad);
                                        view.addView(ad);
                                    }
                                } else {
                                    AppLog.debug(tag,"AddAdToLayout" + "5");
                                    view.addView(ad);

                                }
                            }
                        }
                    }
                } catch (final Exception e) {
                    AppLog.debug(tag,"AddAdToLayout",e);
                    final DatabaseManager manager = DatabaseManager.getInstance();
                    ParseObject parseObject =
                            new ParseObject("AddError");
                    parseObject.put("Erorr_place", tag + "."  +  "AddAdToLayout");
                    parseObject.put("erorr_megess", Log.getStackTraceString(e));
                    parseObject = manager.errorReporter.fillDeviceInfo(parseObject);
                    parseObject.saveEventually();
                }
            }
        });
    }

    /**
     * Can run before the ad has loaded: the layout is stored, and the listener's onAdLoaded
     * repeats this call through showAdIfReady.
     */
    public final void showMediumAd(final LinearLayout mediumLayout) {
        this.mediumLayout = new WeakReference<LinearLayout>(mediumLayout);
        loadMediumAd();
        if (this.mediumLoaded) {
            addAdToLayout(this.mediumAd.getView(), this.mediumLayout);
        }
    }

    public final void showBannerAd(final LinearLayout bannerLayout) {
        this.bannerLayout = new WeakReference<LinearLayout>(bannerLayout);
        // Unlike the medium slot, which has loadMediumAd, the banner ad is created here on first
        // show.
        if (this.bannerAd == null) {
            this.bannerAd = createRandomAd(AdSize.BANNER);
        }
        if (this.bannerLoaded) {
            addAdToLayout(this.bannerAd.getView(), this.bannerLayout);
        }
    }

    /**
     * medium true selects the medium path. Nothing happens once the layout has been collected.
     */
    private void showAdIfReady(final WeakReference<LinearLayout> layoutRef, final boolean medium) {
        if (layoutRef != null) {
            final LinearLayout layout = layoutRef.get();
            if (layout != null) {
                if (medium) {
                    showMediumAd(layout);
                } else {
                    showBannerAd(layout);
                }
            }
        }
    }

    /**
     * Each call flips a fair coin. True returns an AdMob ad straight away; false returns a
     * Facebook ad whose listener falls back to AdMob on failure.
     */
    private AdWrapper createRandomAd(final AdSize adSize) {

        if (this.random.nextBoolean()) {
            AppLog.verbose(this.tag,"create google add");
            return createAdmobAd(adSize);
        }
        AppLog.verbose(this.tag,"create facebook add");
        final AdWrapper facebookAd = new FacebookAdWrapper(this.context, adSize);
        facebookAd.setListener(new AdListener() {
            // Fall back to an AdMob ad when the Facebook ad fails
            @Override
            public final void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // The loaded flag is cleared before the slot is replaced, so a show call does not
                // attach the failed view; the replacement's listener sets the flag again once it
                // loads.
                if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
                    AdManager.this.mediumLoaded = false;
                    facebookAd.destroy();
                    AdManager.this.mediumAd = createAdmobAd(AdSize.MEDIUM_RECTANGLE);
                } else {
                    AdManager.this.bannerLoaded = false;
                    facebookAd.destroy();
                    AdManager.this.bannerAd = createAdmobAd(AdSize.BANNER);
                }
            }

            @Override
            public final void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public final void onAdLoaded() {
                super.onAdLoaded();
                if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
                    AdManager.this.mediumLoaded = true;
                    showAdIfReady(AdManager.this.mediumLayout, true);
                } else {
                    AdManager.this.bannerLoaded = true;
                    showAdIfReady(AdManager.this.bannerLayout, false);
                }
            }
        });
        return facebookAd;
    }

    /**
     * Only a MEDIUM_RECTANGLE request can become native; banners are always NormalAdmobAd. On API
     * 11 and later, the isRondomeAdd preference (default true) makes native a coin flip; when it
     * is false, the NativeAdd preference (default false) decides. Example: a medium request with
     * isRondomeAdd unset and nextBoolean true gives an AdmobNativeWrapper and sets large to true,
     * while below API 11 the ad is always normal.
     */
    final AdWrapper createAdmobAd(final AdSize adSize) {
        boolean isLarge = false;
        boolean isNative = false;
        final AdWrapper admobAd;
        if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
            isLarge = true;
        }
        if (isLarge) {
            if (Build.VERSION.SDK_INT >= 11) {
                final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
                if (sharedPrefs.getBoolean("isRondomeAdd", true)) {
                    AppLog.info(this.tag , "is rondome adds mybe normal or native");
                    if (this.random.nextBoolean()) {
                        isNative = true;
                    }
                } else {
                    isNative = sharedPrefs.getBoolean("NativeAdd", false);
                }
            }
        }

        // Banner requests leave large untouched, so it reflects the latest medium AdMob ad built
        // here.
        if (isLarge) {
            this.large = isNative;
        }
        if (isLarge && isNative) {
            AppLog.info(this.tag , "Native Admob adds");
            admobAd = new AdmobNativeWrapper(this.context, adSize);
            setAdListener(adSize, admobAd);
        } else {
            AppLog.info(this.tag , "Normal Admob adds");
            admobAd = new NormalAdmobAd(this.context, adSize);
            setAdListener(adSize, admobAd);
        }

        return admobAd;
    }

    /**
     * Failures are only logged here, with no fallback, so a failed AdMob ad stays in its slot and
     * nothing attaches it.
     */
    private void setAdListener(final AdSize adSize, final AdWrapper adWrapper) {
        adWrapper.setListener(new AdListener() {
            @Override
            public final void onAdFailedToLoad(final int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.error(tag , "onAdFailedToLoad error id is =" + errorCode);
            }

            public final void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            public final void onAdLoaded() {
                super.onAdLoaded();
                if (adSize.equals(AdSize.MEDIUM_RECTANGLE)) {
                    AdManager.this.mediumLoaded = true;
                    showAdIfReady(AdManager.this.mediumLayout, true);
                } else {
                    AdManager.this.bannerLoaded = true;
                    showAdIfReady(AdManager.this.bannerLayout, false);
                }
            }
        });
    }

    /**
     * Detaches each view from its parent before destroying it, then sets the slot to null so the
     * next loadMediumAd or showBannerAd builds a new ad. Both loaded flags start out false again.
     */
    public final void destroy() {
        this.mediumLoaded = false;
        this.bannerLoaded = false;
        if (this.mediumAd != null) {
            final ViewGroup parent = (ViewGroup) this.mediumAd.getView().getParent();
            if (parent != null) {
                parent.removeView(this.mediumAd.getView());
            }
            this.mediumAd.destroy();
            this.mediumAd = null;
        }
        if (this.bannerAd != null) {
            final ViewGroup parent = (ViewGroup) this.bannerAd.getView().getParent();
            if (parent != null) {
                parent.removeView(this.bannerAd.getView());
            }
            this.bannerAd.destroy();
            this.bannerAd = null;
        }

    }
}
