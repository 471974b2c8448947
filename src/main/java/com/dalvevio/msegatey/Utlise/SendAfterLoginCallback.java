/*
 * Runs after a login attempt. The base class handles the result first, and only a successful login
 * goes on to send the stored MessageRequest as the returned user, reporting any send errors
 * through the given activity.
 */
package com.dalvevio.msegatey.Utlise;

import com.dalvevio.msegatey.Utlise.core.BaseLoginCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public final class SendAfterLoginCallback extends BaseLoginCallback
{
    final MessageRequest request;
    final android.support.v4.app.FragmentActivity activity;

    public SendAfterLoginCallback(MessageRequest request, android.support.v4.app.FragmentActivity activity)
    {
        super();
        this.request = request;
        this.activity = activity;
    }

    @Override
    public void done(ParseUser user, ParseException e)
    {
        super.done(user, e);
        if (e == null)
        {
            MessageRequest.sendMessage(user, request.categoryParseId, request.msgCategory, request.message, activity);
        }
    }
}
