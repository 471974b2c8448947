/*
 * Links the given user to this device's Parse installation under the key User and queues a save; a
 * null user still queues a save of the unchanged installation.
 */
package com.dalvevio.msegatey.Utlise;

import com.parse.ParseInstallation;
import com.parse.ParseUser;

public final class InstallationHelper
{

    public static void saveUserToInstallation(ParseUser user)
    {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        if (installation != null)
        {
            if (user != null)
            {
                installation.put("User", user);
            }
            installation.saveEventually();
        }
    }
}
