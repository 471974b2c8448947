/*
 * Builds Parse objects for error reports and stamps them with the current user, the device's
 * ANDROID_ID, the app version and Build fields. DatabaseManager.logError and AdManager's ad
 * placement both use it.
 */
package com.dalvevio.msegatey.database;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.dalvevio.msegatey.Utlise.ParseErrorHandler;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

public final class ErrorReporter {
    private String androidId = null;

    /**
     * Any exception while reading ANDROID_ID is swallowed, and a null result becomes the text
     * "null", so androidId is never null after construction.
     */
    public ErrorReporter(final Context context) {
        try {
            this.androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (final Exception e) {

        }
        if (this.androidId == null) {
            this.androidId = "null";
        }

    }

    /**
     * Uses the Parse class Erorr, while AdManager's layout errors go to AddError.
     */
    public final ParseObject createErrorObject(final String place) {
        ParseObject parseObject = new ParseObject("Erorr");
        parseObject.put("Erorr_place", place);
        parseObject = fillDeviceInfo(parseObject);
        return parseObject;
    }

    /**
     * Adds fields to the given object and returns that same object; User is added only when
     * someone is logged in.
     */
    public final ParseObject fillDeviceInfo(final ParseObject parseObject) {

        final ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            parseObject.put("User", user);
        }

        parseObject.put("android_ide", this.androidId);
        parseObject.put("versionCode", 143);
        //noinspection SpellCheckingInspection
        parseObject.put("App_verstion", "1.143");


        parseObject.put("BRAND", Build.BRAND);
        parseObject.put("DEVICE", Build.DEVICE);
        parseObject.put("DISPLAY", Build.DISPLAY);
        parseObject.put("FINGERPRINT", Build.FINGERPRINT);
        parseObject.put("HARDWARE", Build.HARDWARE);
        parseObject.put("HOST", Build.HOST);
        parseObject.put("ID", Build.ID);
        parseObject.put("MANUFACTURER", Build.MANUFACTURER);
        parseObject.put("MODEL", Build.MODEL);
        parseObject.put("PRODUCT", Build.PRODUCT);
        parseObject.put("SERIAL", Build.SERIAL);
        parseObject.put("TYPE", Build.TYPE);
        parseObject.put("USER", Build.USER);
        parseObject.put("android_verstion", Build.VERSION.RELEASE);

        return parseObject;
    }

    /**
     * Forwards a failed save to ParseErrorHandler; a successful save does nothing.
     */
    public static final class SaveCallback implements com.parse.SaveCallback {
        final ErrorReporter reporter;

        public SaveCallback(final ErrorReporter reporter) {
            this.reporter = reporter;
        }

        @Override
        public final void done(final ParseException parseException) {
            if (parseException != null) {
                ParseErrorHandler.handleError(parseException);
            }
        }
    }
}
