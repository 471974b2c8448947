// Stand-in for the Facebook SDK (Share is a service not rebuilt here): a shared link; the
// builder's a(), b() and c() return the builder for chaining.
package com.facebook.share.model;

public final class ShareLinkContent extends ShareContent {
    public ShareLinkContent(a_2 builder, byte unused) {
        super(builder);
    }

    public static final class a_2 extends ShareContent.a_2 {
        public a_2 a() {
            return this;
        }

        public a_2 b() {
            return this;
        }

        public a_2 c() {
            return this;
        }
    }
}
