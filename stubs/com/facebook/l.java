// Stand-in for the Facebook SDK (sign-in is a service not rebuilt here): o() is the request code
// of Facebook's login activity.
package com.facebook;

public final class l {
    public static int o() {
        return 64206;
    }
}
