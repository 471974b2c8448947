/*
 * Holds the values of a message waiting to be sent, and builds and saves the Parse MSGES object
 * for it. sendMessage stores the text, the category number, the current nickname, the sharing
 * user, Accepted set to false and a pointer to the CAT row, then calls saveEventually. On failure
 * the error first goes to ParseErrorHandler, and known server phrases then choose a long Snackbar.
 */
package com.dalvevio.msegatey.Utlise;

import android.support.design.widget.Snackbar;

import com.dalvevio.msegatey.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

public final class MessageRequest
{
    /**
     * Kept so the send can be made later with the same values, as SendAfterLoginCallback does
     * after a login.
     */
    final String categoryParseId;
    final int msgCategory;
    final String message;

    public MessageRequest(String categoryParseId, int msgCategory, String message)
    {
        this.categoryParseId = categoryParseId;
        this.msgCategory = msgCategory;
        this.message = message;
    }

    public static void sendMessage(final ParseUser user, String categoryParseId, int msgCategory, String message, final android.support.v4.app.FragmentActivity activity)
    {
        ParseObject parseObject = new ParseObject("MSGES");
        parseObject.put("MESSAGE", message);
        parseObject.put("MSG_CAT", msgCategory);
        parseObject.put("Nikname", UserLoginHelper.getNickname());
        parseObject.put("userShare", user);
        parseObject.put("Accepted", false);
        ParseObject object = ParseObject.createWithoutData("CAT", categoryParseId);
        parseObject.put("CATOGREY", object);
        parseObject.saveEventually(new SaveCallback()
        {
            @Override
            public void done(ParseException e)
            {
                if (e != null)
                {
                    ParseErrorHandler.handleError(e);
                    e.printStackTrace();
                    try
                    {
                        // Error text is matched by substring, so a failure whose message has
                        // neither phrase shows nothing; a null message throws here and is caught
                        // below.
                        if (e.getMessage().contains("duplicate Message") && activity != null)
                        {
                            SnackbarHelper.showSnackbar(R.string.dublicate, activity, Snackbar.LENGTH_LONG,
                                    activity.findViewById(R.id.drawer_layout));

                        }
                        else if (e.getMessage().contains("acount disabled") && activity != null)
                        {

                            SnackbarHelper.showSnackbar(R.string.disabled, activity, Snackbar.LENGTH_LONG,
                                    activity.findViewById(R.id.drawer_layout));
                            // Refetches the user in the background so the local user object picks
                            // up the server's state.
                            user.fetchInBackground();
                        }

                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                }
            }
        });
    }
}
