/*
 * Gates the medium-rectangle ad handled by one AdManager behind a disabled flag. load, show, pause
 * and destroy pass through only while the flag is false, and disable sets it once and tears both
 * ads down through AdManager.destroy.
 */
package com.dalvevio.msegatey.ads;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalvevio.msegatey.AppLog;

public final class AdController {
    /**
     * Public and read elsewhere: DatabaseManager checks it before inserting ad rows into the post
     * list.
     */
    public boolean disabled;
    public final AdManager adManager;

    public AdController(final Context context) {
        this.disabled = false;
        this.adManager = new AdManager(context);
    }

    public final void load() {
        if (!this.disabled) {
            this.adManager.loadMediumAd();
        }
    }

    public final void pause() {
        if (!this.disabled) {
            AppLog.info("databasesetup.Ads.Ads", "pauseLarge Add");
            if (this.adManager.mediumAd != null) {
                this.adManager.mediumAd.pause();
            }
        }
    }

    public final void destroy() {
        if (!this.disabled) {
            this.adManager.destroy();
        }
    }

    /**
     * Acts only when a medium ad currently exists; after disable or destroy that slot is null, so
     * nothing runs.
     */
    public final void resume() {
        AppLog.info("databasesetup.Ads.Ads", "ReuseumeLarge Add");
        if (this.adManager.mediumAd != null) {
            this.adManager.mediumAd.resume();
        }
    }

    public final void disable() {
        if (!this.disabled) {
            this.disabled = true;
            this.adManager.destroy();
        }
    }

    public final void show(final LinearLayout linearLayout) {
        if (!this.disabled) {
            this.adManager.showMediumAd(linearLayout);
        }
    }
}
