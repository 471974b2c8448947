/*
 * Handles incoming Parse pushes. When the most-shared notification preference is on, it waits for
 * the local database setup to be installed, downloads the message rows the push refers to,
 * rebroadcasts the push under its "action" and then posts a notification. Control runs from
 * onPushReceive to fetchAndNotify, either directly or through a setup listener, then to a
 * background Parse query, showPush and getNotification. The static fetching flag is shared by
 * every instance, and a push that arrives while it is set is neither fetched nor shown. Tapping or
 * dismissing the notification sends the push extras back as ACTION_PUSH_OPEN or ACTION_PUSH_DELETE
 * broadcasts.
 */
package com.dalvevio.msegatey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.dalvevio.msegatey.Utlise.core.AppState;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.DatabaseSetupManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePushBroadcastReceiver;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationReciver extends ParsePushBroadcastReceiver {


    /**
     * super is not called, so nothing happens unless the preference is on and the intent has
     * extras. The preference counts as on when it was never set.
     */
    @Override
    protected void onPushReceive(Context context, Intent intent) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (preferences.getBoolean("pref_key_nofication_most_shared", true)) {

            final Bundle extras = intent.getExtras();

            if (extras != null) {

                final DatabaseSetupManager setupManager = DatabaseManager.getInstance().getDatabaseSetupManager();

                // The fetch runs at once only for an idle setup in the installed state. An idle
                // setup in any other state, or a busy one, defers to runAfterSetup, so no query
                // reads the database before setup has finished.
                if (setupManager.isIdle()) {
                    if (setupManager.getState() == DatabaseSetupManager.SetupState.STATE_INSTALLED) {
                        fetchAndNotify(extras, context, intent);
                    } else {
                        runAfterSetup(setupManager, extras, context, intent);
                    }
                } else {
                    runAfterSetup(setupManager, extras, context, intent);
                }
            }
        }

    }

    /**
     * Returns the push JSON stored under KEY_PUSH_DATA, or null when it does not parse.
     * getNotification treats null as "no notification".
     */
    private static JSONObject parseData(final Intent intent) {
        JSONObject jsonData = null;

        /* parse data if available */
        try {
            jsonData = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
        }
        catch (JSONException e)
        {
            // missing or malformed data leaves null
        }

        return jsonData;
    }

    /**
     * Defers fetchAndNotify until the setup listener reports success. On failure the error is
     * logged and this push is never shown.
     */
    private void runAfterSetup(DatabaseSetupManager setupManager, final Bundle extras, final Context context, final Intent intent) {
        setupManager.addListener(new DatabaseSetupManager.SetupListener() {
            @Override
            public void onSetupFinished(boolean success, Exception ex) {
                if (success) {
                    fetchAndNotify(extras, context, intent);
                } else {
                    DatabaseManager.getInstance().logError(ex, "NotificationReciver.oncompleate");
                }
            }
        }, getClass().getName());
    }

    /**
     * Static, so the flag spans receiver instances. It is set while a fetch is in progress and
     * cleared in both branches of fetchAndNotify.
     */
    private static boolean fetching = false;

    private void fetchAndNotify(final Bundle extras, final Context context, final Intent intent) {

        final String pushData = extras.getString(KEY_PUSH_DATA);

        // A null KEY_PUSH_DATA extra, or a fetch already running, ends handling here, so that push
        // is never shown.
        if (!fetching && pushData != null) {

            fetching = true;

            // Each openDatabase is paired with the closeDatabase right after it, so the database
            // is not held open across the background query.
            final ArrayList<String> ids = DatabaseUtils.findMissingParseIds(DatabaseManager.getInstance().openDatabase(), pushData);

            DatabaseManager.getInstance().closeDatabase();

            if (ids.size() > 0) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("MSGES");
                query.selectKeys(ParseKeys.MESSAGE_KEYS);
                query.include("userShare");
                query.include("CATOGREY");
                query.whereContainedIn("objectId", ids);
                // Caps the result at 100 rows. If ids holds more, for example 120, the remaining
                // 20 are not fetched for this push.
                query.setLimit(100);

                final ArrayList<ParseObject> categoryIds = DatabaseUtils.getCategoryParseIds(DatabaseManager.getInstance().openDatabase());
                DatabaseManager.getInstance().closeDatabase();
                // A non-null category list further limits the results to messages whose CATOGREY
                // pointer is in that list. A null list leaves the category unrestricted.
                if (categoryIds != null)
                    query.whereContainedIn("CATOGREY", categoryIds);

                query.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> list, ParseException e) {
                        // The push is shown whether the query succeeds or fails. On failure
                        // nothing is saved.
                        if (e == null) {
                            DatabaseUtils.saveMessages(list);
                        } else {
                            DatabaseManager.getInstance().logError(e, "NotificationReciver.fetchAndNotify");
                        }
                        showPush(context, intent);

                        // Cleared only after showPush returns, so pushes that arrive during the
                        // query or during showPush are dropped.
                        fetching = false;
                    }
                });
            } else {
                fetching = false;
                showPush(context, intent);
            }
        }
    }

    /**
     * Rebroadcasts and posts the push held in the intent. A missing KEY_PUSH_DATA is only logged.
     */
    private void showPush(Context context, Intent intent) {
        String pushData = intent.getStringExtra(KEY_PUSH_DATA);

        if (pushData == null) {
            AppLog.error("NotificationReciver", "Can not get push data from intent.");
        } else {
            AppLog.log("NotificationReciver", "Received push data: " + pushData);

            JSONObject pushJSON = null;

            try {
                pushJSON = new JSONObject(pushData);
            } catch (JSONException e) {
                AppLog.log("NotificationReciver", "Unexpected JSONException when receiving push data: ", e);
            }

            String action = null;

            if (pushJSON != null) {
                // If the JSON does not parse, pushJSON stays null, action stays null and no
                // broadcast is sent. getNotification is still tried below.
                action = pushJSON.optString("action", null);
            }

            // forward the push as a broadcast when it names an action
            if (action != null) {
                Bundle extras = intent.getExtras();

                Intent broadcastIntent = new Intent();
                broadcastIntent.putExtras(extras);
                broadcastIntent.setAction(action);
                // setPackage keeps the rebroadcast inside this app, and the broadcast carries
                // every original extra, including KEY_PUSH_DATA.
                broadcastIntent.setPackage(context.getPackageName());
                context.sendBroadcast(broadcastIntent);
            }

            Notification notification = getNotification(context, intent);

            if (notification != null) {

                AppState appState = AppState.InstanceHolder.getInstance();
                if (context != null && notification != null) {
                    // requestCount grows for every built notification, even when the app state is
                    // not active and nothing is posted.
                    appState.requestCount.incrementAndGet();
                    if (appState.active) {
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        try {
                            // The fixed id 2 makes each new push replace the one posted before it
                            // rather than stack beside it.
                            notificationManager.notify(2, notification);
                        }catch (SecurityException er){
                            // retry with sound and lights only
                            notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                            // This replaces the DEFAULT_VIBRATE that getNotification set. A second
                            // SecurityException is not caught here.
                            notificationManager.notify(2, notification);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Notification getNotification(Context context, Intent intent) {
        Notification notification = null;
        JSONObject jsonData = parseData(intent);

        // A push with neither "alert" nor "title" yields null, so showPush posts nothing.
        if (jsonData != null && (jsonData.has("alert") || jsonData.has("title"))) {
            String title = jsonData.optString("title", context.getString(R.string.app_name));
            String alert = jsonData.optString("alert", "Notification received.");
            // Example: title "News" and alert "Hi" give the ticker "News: Hi". A missing title
            // falls back to the app name.
            String tickerText = String.format(Locale.getDefault(), "%s: %s", title, alert);
            Bundle extras = intent.getExtras();

            Random random = new Random();
            // Random request codes keep each push's PendingIntents distinct, so
            // FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier notification's
            // intents unless two codes happen to collide.
            int contentIntentRequestCode = random.nextInt();
            int deleteIntentRequestCode = random.nextInt();

            String packageName = context.getPackageName();
            Intent contentIntent = new Intent(ACTION_PUSH_OPEN);
            contentIntent.putExtras(extras);
            contentIntent.setPackage(packageName);

            Intent deleteIntent = new Intent(ACTION_PUSH_DELETE);
            deleteIntent.putExtras(extras);
            deleteIntent.setPackage(packageName);

            PendingIntent pContentIntent = PendingIntent.getBroadcast(context, contentIntentRequestCode, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_01");
            builder.setContentTitle(title)
                    .setContentText(alert)
                    .setTicker(tickerText)
                    .setSmallIcon(getSmallIconId(context, intent))
                    .setLargeIcon(getLargeIcon(context, intent))
                    .setContentIntent(pContentIntent)
                    .setDeleteIntent(pDeleteIntent)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE);

            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
            // The ring preference counts as on when it was never set. The ringtone falls back to
            // the system notification sound URI when none was chosen.
            if (preference.getBoolean("pref_key_nofication_ring_most_shared", true)) {
                String ringtoneUri = preference.getString("ringtone_most_shared", "content://settings/system/notification_sound");
                Uri ringtone = Uri.parse(ringtoneUri);
                builder.setSound(ringtone);
            }


            // Alerts longer than 38 characters, such as one of 50, get the big-text style. Shorter
            // ones keep the default style.
            if (alert != null && alert.length() > 38) {
                builder.setStyle(new NotificationCompat.BigTextStyle());
            }

            notification = builder.build();

        }

        return notification;
    }
}
