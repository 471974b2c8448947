/*
 * Reports the outcome of a Parse save to the user. A failure prints its stack trace and shows the
 * error Snackbar; success shows the deleted message. Both are short and anchored on the activity's
 * drawer_layout view, and a null activity skips the Snackbar.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import com.dalvevio.msegatey.R;
import com.parse.ParseException;
import com.parse.SaveCallback;

final class DeletedSaveCallback implements SaveCallback
{
    final Activity activity;

    DeletedSaveCallback(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void done(ParseException e)
    {
        if (e != null)
        {
            e.printStackTrace();
            if (activity != null)
            {
                SnackbarHelper.showSnackbar(R.string.ErrorOcuer, activity, Snackbar.LENGTH_SHORT, activity.findViewById(R.id.drawer_layout));
            }
        }
        else
        {
            if (activity != null)
            {
                SnackbarHelper.showSnackbar(R.string.deleted, activity, Snackbar.LENGTH_SHORT, activity.findViewById(R.id.drawer_layout));
            }
        }
    }
}
