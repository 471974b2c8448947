// Stand-in for the Facebook SDK (Share is a service not rebuilt here): shared content; its builder
// a_2 holds the link a.
package com.facebook.share.model;

import android.net.Uri;

public abstract class ShareContent {
    protected ShareContent(a_2 builder) {
    }

    public static class a_2 {
        public Uri a;
    }
}
