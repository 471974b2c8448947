// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): ad sizes in
// dp; c is the banner, e the medium rectangle.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize c = new AdSize(320, 50);
    public static final AdSize e = new AdSize(300, 250);

    public final int width;
    public final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
