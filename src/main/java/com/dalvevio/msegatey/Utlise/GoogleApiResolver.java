/*
 * Handles a failed Google Play services connection for an activity and returns whether a
 * resolution activity was started. A resolvable result launches its resolution with request code
 * 264; otherwise the Play services error dialog is shown, or, when there is none, a plain dialog
 * with the caller's error text.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleApiResolver
{
    public static boolean resolveConnection(Activity activity, GoogleApiClient googleApiClient, ConnectionResult connectionResult, String error)
    {
        boolean success;
        if (connectionResult.hasResolution())
        {
            try
            {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(activity, 264);
                // True means the outcome arrives later, in the activity's result for request code
                // 264.
                success = true;
            }
            catch (IntentSender.SendIntentException e)
            {
                // The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                googleApiClient.connect();
                success = false;
            }
        }
        else
        {
            int errorCode = connectionResult.getErrorCode();
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog
                    (activity, errorCode, 264);
            if (dialog != null)
            {
                dialog.show();
            }
            else
            {
                new AlertDialog.Builder(activity)
                        .setMessage(error)
                        .setNeutralButton(android.R.string.ok, null)
                        .create().show();
            }
            // Both dialog paths return false because no resolution is pending.
            success = false;
        }
        return success;
    }
}
