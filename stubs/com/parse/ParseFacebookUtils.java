// Stand-in for ParseFacebookUtils (Facebook sign-in is a service not rebuilt here): a user is
// linked when its authData holds "facebook"; with no Facebook on this machine, every log-in and
// link answers with a ParseException on the main thread.
package com.parse;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;

import java.util.Collection;

public final class ParseFacebookUtils {
    private static final String NOT_AVAILABLE = "Facebook is not available on this device";

    public static boolean isLinked(ParseUser user) {
        return user.isLinked("facebook");
    }

    public static void logInWithReadPermissionsInBackground(Activity activity, Collection<String> permissions, LogInCallback callback) {
        failLogIn(callback);
    }

    public static void logInInBackground(AccessToken token, LogInCallback callback) {
        failLogIn(callback);
    }

    public static void linkWithReadPermissionsInBackground(ParseUser user, Activity activity, Collection<String> permissions, SaveCallback callback) {
        failLink(callback);
    }

    public static void linkInBackground(ParseUser user, AccessToken token, SaveCallback callback) {
        failLink(callback);
    }

    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void failLogIn(final LogInCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(null, new ParseException(ParseException.OTHER_CAUSE, NOT_AVAILABLE));
            }
        });
    }

    private static void failLink(final SaveCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(new ParseException(ParseException.OTHER_CAUSE, NOT_AVAILABLE));
            }
        });
    }
}
