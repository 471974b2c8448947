// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): why an ad
// failed; j is its message.
package com.facebook.ads;

public final class AdError {
    public final String j;

    public AdError(String message) {
        this.j = message;
    }
}
