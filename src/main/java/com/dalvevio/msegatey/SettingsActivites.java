/*
 * Shows the app's preference screen, keeps the most-shared checkbox in line with the Parse
 * installation's push channels, and starts the remove-ads purchase through the bound Play billing
 * service. onCreate binds the service and reads the channels. Between onResume and onPause, a
 * change listener subscribes to or unsubscribes from the MostShared channel. onActivityResult
 * turns a successful removead purchase into disabled ads. The same checkbox key also gates push
 * handling in NotificationReciver.
 */
package com.dalvevio.msegatey;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.android.vending.billing.IInAppBillingService;
import com.dalvevio.msegatey.Utlise.InAppPurchaseHelper;
import com.dalvevio.msegatey.Utlise.ListPreferenceDialogControle;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class that shows the preferences of this application
 */
public class SettingsActivites extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ListPreferenceDialogControle.DialogShowListener {
    /**
     * Static, and set only while the service is connected. It is null before onServiceConnected
     * and after a disconnect, and that value is what onDialogRequested passes on.
     */
    private static IInAppBillingService billingService;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_screen);

        final Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, this.billingConnection, BIND_AUTO_CREATE);

        ListPreferenceDialogControle dialogControle = (ListPreferenceDialogControle) findPreference("pref_linke_removed");
        dialogControle.dialogListener = this;

        CheckBoxPreference mostShared = (CheckBoxPreference) findPreference("pref_key_nofication_most_shared");

        // The checkbox follows the installation's channels, not the stored value: it is checked
        // only if "MostShared" is listed. This runs before onResume registers the listener, so it
        // does not trigger a subscribe or an unsubscribe.
        List<String> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        if (channels != null) {
            if (channels.contains("MostShared"))
                mostShared.setChecked(true);
            else
                mostShared.setChecked(false);
        } else {
            mostShared.setChecked(false);
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results for request code 1001 that carry data are handled.
        if (data != null && requestCode == 1001) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if(resultCode == -1) {
                // only when the purchase succeeded
                try {
                    JSONObject json = new JSONObject(purchaseData);
                    Object productId = json.getString("productId");
                    if(productId.equals("removead")) {

                        DatabaseManager.getInstance().ads.disable();
                        // Result code 707 reports the ad removal to whatever started this
                        // activity.
                        setResult(707 );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "pref_key_nofication_most_shared":
                // SaveChanale is set to false before the subscription change is requested.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("SaveChanale", false).apply();
                if (((CheckBoxPreference) findPreference(key)).isChecked())
                    ParsePush.subscribeInBackground("MostShared");
                else
                    ParsePush.unsubscribeInBackground("MostShared");
                break;
        }
    }

    protected void onDestroy() {
        // unbindService failures are ignored, so onDestroy still reaches super.onDestroy.
        try{
            unbindService(this.billingConnection);
        }catch (Exception e){
        }

        super.onDestroy();
    }

    /**
     * The listener is active only between onResume and onPause, so preference changes made while
     * the activity is paused do not touch the push channels.
     */
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    private final ServiceConnection billingConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    public void onDialogRequested() {
        InAppPurchaseHelper.purchaseRemoveAds(this.getPackageName(), this, billingService, this.getListView());
    }
}
