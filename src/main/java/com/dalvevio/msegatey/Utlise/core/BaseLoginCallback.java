/*
 * Base for Parse login callbacks: when a login returns a user, links that user to the device
 * installation through InstallationHelper; errors are ignored here.
 */
package com.dalvevio.msegatey.Utlise.core;

import com.dalvevio.msegatey.Utlise.InstallationHelper;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public abstract class BaseLoginCallback implements LogInCallback {
    @Override
    public void done(ParseUser parseUser, ParseException e) {
        if (parseUser != null) {
            InstallationHelper.saveUserToInstallation(parseUser);
        }
    }
}
