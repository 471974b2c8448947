// Stand-in for the Facebook SDK (Like is a service not rebuilt here): what to like; its builder
// a_2 holds the object id a and the object type b.
package com.facebook.share.internal;

public final class LikeContent {
    public LikeContent(a_2 builder, byte unused) {
    }

    public static final class a_2 {
        public String a;
        public String b;
    }
}
