// Stand-in for the Facebook SDK (sign-in is a service not rebuilt here): the current access
// token, null unless a test sets one; a() is getCurrentAccessToken().
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    public AccessToken(String token) {
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static AccessToken a() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
