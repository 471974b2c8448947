/*
 * Decides whether the app still needs a login, and starts Facebook or Google sign-in through
 * Parse. resolveLoginState returns NONE for a full user, or after starting a Facebook link or
 * login. It returns NO_USER or ANONYMOUS_LINKED when no Facebook token can be used. The
 * loginInProgress flag is set only during a Google login and makes Facebook attempts return NONE
 * while that runs. Results appear only through ParseUser's current user and BaseLoginCallback, not
 * through return values.
 */
package com.dalvevio.msegatey.Utlise;

import android.os.Build;
import android.support.annotation.IntDef;

import com.facebook.AccessToken;
import com.dalvevio.msegatey.Utlise.core.BaseLoginCallback;
import com.parse.FunctionCallback;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;

public final class UserLoginHelper {

    /**
     * For example, an anonymous user with no Facebook token gets ANONYMOUS_LINKED back, while a
     * user not linked to anonymous login gets NONE.
     */
    public static int resolveLoginState() {
        ParseUser user = ParseUser.getCurrentUser();

        if (user == null) {
            return resolveFacebookLogin(LoginAction.NO_USER);

        } else if (ParseAnonymousUtils.isLinked(user)) {
            return resolveFacebookLogin(LoginAction.ANONYMOUS_LINKED);

        } else {
            return LoginAction.NONE;
        }
    }

    /**
     * Returns NONE when a Google login is running or a token-based attempt was started. Below API
     * 15, or without a token, it returns the given state unchanged.
     */
    private static int resolveFacebookLogin(@LoginAction int state) {
        if(!loginInProgress) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                final AccessToken token = AccessToken.getCurrentAccessToken();
                if (token != null) {
                    if (state == LoginAction.ANONYMOUS_LINKED) {
                        // Linking the anonymous user to Facebook with the token; falls back to login if already linked
                        ParseFacebookUtils.linkInBackground(ParseUser.getCurrentUser(), token, new SaveCallback() {
                            @Override
                            public void done(final ParseException e) {
                                if (e != null) {
                                    e.printStackTrace();
                                    // This code means the Facebook account already belongs to
                                    // another Parse user, so the app logs in as that user instead
                                    // of linking it.
                                    if (e.getCode() == ParseException.ACCOUNT_ALREADY_LINKED) {
                                        logInWithFacebookToken(token);
                                    }
                                }
                            }
                        });
                    } else {
                        // Logging in into the app with the tokenData
                        logInWithFacebookToken(token);
                    }
                    return LoginAction.NONE;
                }
            }
        } else {
            return LoginAction.NONE;
        }
        return state;
    }

    // Logging in into the app with the tokenData
    static void logInWithFacebookToken(final AccessToken token) {
        ParseFacebookUtils.logInInBackground(token, new BaseLoginCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                super.done(user, e);
            }
        });
    }

    /**
     * Returns "Unknown" when there is no user, no nikName key, or a null value.
     */
    public static String getNickname() {
        ParseUser user = ParseUser.getCurrentUser();
        if (user != null && user.has("nikName") && user.getString("nikName") != null) {
            return user.getString("nikName");
        }
        return "Unknown";
    }

    /**
     * Only one Google login runs at a time. The cloud function turns the Google access token into
     * a Parse session token, and becomeInBackground then makes that session the current user. The
     * flag is cleared on both the failure and the success path.
     */
    public static void loginWithGoogleToken(final String accessToken) {
        if(!loginInProgress) {
            loginInProgress = true;
            //This part of code will use cloud code
            HashMap<String, String> map = new HashMap<>();
            map.put("accessToken", accessToken);

            ParseCloud.callFunctionInBackground("accessGoogleUser", map, new FunctionCallback<String>() {
                @Override
                public void done(String sessionToken, ParseException e) {
                    if (e == null) {
                        ParseUser.becomeInBackground(sessionToken, new BaseLoginCallback() {
                            @Override
                            public void done(ParseUser user, ParseException e) {
                                super.done(user, e);
                                loginInProgress = false;
                                if(e != null){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        e.printStackTrace();
                        loginInProgress = false;
                    }
                }
            });
        }
    }

    /**
     * Shared by all callers. It is true from the start of a Google login until one of its
     * callbacks clears it.
     */
    private static boolean loginInProgress = false;

    @IntDef({LoginAction.NO_USER, LoginAction.ANONYMOUS_LINKED, LoginAction.NONE})
    public @interface LoginAction {
        int NO_USER = 1;
        int ANONYMOUS_LINKED = 2;
        int NONE = 3;
        @SuppressWarnings("unused")
        int[] ALL_CODES = {
                NO_USER,
                ANONYMOUS_LINKED,
                NONE
        };
    }
}
