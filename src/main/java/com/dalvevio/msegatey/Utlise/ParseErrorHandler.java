/*
 * Reacts to a Parse error by its code: an invalid session token logs the user out in the
 * background, and every other code is ignored.
 */
package com.dalvevio.msegatey.Utlise;

import com.parse.ParseException;
import com.parse.ParseUser;

public final class ParseErrorHandler
{

    public static void handleError(ParseException e)
    {
        switch (e.getCode())
        {
            case ParseException.INVALID_SESSION_TOKEN:
                ParseUser.logOutInBackground();
                break;
        }
    }
}
