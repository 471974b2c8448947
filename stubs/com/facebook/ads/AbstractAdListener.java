// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): the ad's
// listener; a(ad, error) on failure, a(ad) on load, b(ad) on a click that leaves the app.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void a(Ad ad, AdError error) {
    }

    public void a(Ad ad) {
    }

    public void b(Ad ad) {
    }
}
