// Stand-in for the Facebook SDK (Like is a service not rebuilt here): what to like; its builder
// a_2 holds the object id a and the object type b.
package com.facebook.share.internal;

public final class LikeContent {
    public final String objectId;
    public final String objectType;

    public LikeContent(a_2 builder, byte unused) {
        this.objectId = builder.a;
        this.objectType = builder.b;
    }

    public static final class a_2 {
        public String a;
        public String b;
    }
}
