/*
 * Starts the remove-ads purchase through the billing service. It asks the service for a buy intent
 * with API version 3, item type "inapp" and a fixed payload string, then launches the returned
 * sender with request code 1001. The calling activity's onActivityResult therefore receives the
 * purchase result under 1001. A missing service shows a snackbar in the given container, and send
 * or remote errors go to CrashLogger.
 */
package com.dalvevio.msegatey.Utlise;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.dalvevio.msegatey.R;

public final class InAppPurchaseHelper {
    public static void purchaseRemoveAds(String skuRemoveAds, Activity activity, IInAppBillingService mBillingService, View container) {
        try {
            if (mBillingService != null) {
                Bundle buyIntentBundle = mBillingService.getBuyIntent(3, skuRemoveAds, "removead",
                        "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJsaf");
                // If the bundle holds no "BUY_INTENT", this is null and the method returns without
                // any message to the user.
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                if (pendingIntent != null) {
                    IntentSender intent = pendingIntent.getIntentSender();
                    if (intent != null) {
                        // The fill-in Intent is empty and the three flag arguments are 0, so the
                        // billing intent is sent as the service built it.
                        activity.startIntentSenderForResult(intent, 1001, new Intent(), 0, 0, 0);
                    } else {
                        CrashLogger.logError(new Exception(), "SupportUS:null Sender intent////");
                    }
                }
            } else {
                SnackbarHelper.showSnackbar(R.string.not_suport_on_this_divice, activity, Snackbar.LENGTH_LONG, container);
            }
        } catch (IntentSender.SendIntentException e) {
            CrashLogger.logError(e, "SupportUS:supportUS:1/////");
        } catch (RemoteException e) {
            CrashLogger.logError(e, "SupportUS:supportUS:2/////");
        }
    }
}
