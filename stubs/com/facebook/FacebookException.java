// Stand-in for the Facebook SDK (sign-in is a service not rebuilt here): a Facebook error.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
