package com.dalvevio.msegatey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalvevio.msegatey.Utlise.SyncScheduler;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.DatabaseSetupManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * On the "Sync" alarm, stores the accepted messages changed on Parse since the last sync, keeps
 * the newest updatedAt for the next run and schedules the next sync.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final SyncScheduler scheduler = new SyncScheduler(appContext);
        final DatabaseSetupManager setupManager = DatabaseManager.getInstance().getDatabaseSetupManager();
        if (!setupManager.isIdle() || setupManager.getState() != DatabaseSetupManager.SetupState.STATE_INSTALLED) {
            scheduler.scheduleSync(MsegateyApplication.SYNC_INTERVAL);
            return;
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        final PendingResult pendingResult = goAsync();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("MSGES");
        query.whereEqualTo("Accepted", true);
        query.whereGreaterThan("updatedAt", new Date(preferences.getLong("lastSync", 0)));
        query.selectKeys(ParseKeys.MESSAGE_KEYS);
        query.include("userShare");
        query.include("CATOGREY");
        query.orderByAscending("updatedAt");
        query.setLimit(1000);

        final ArrayList<ParseObject> categoryIds = DatabaseUtils.getCategoryParseIds(DatabaseManager.getInstance().openDatabase());
        DatabaseManager.getInstance().closeDatabase();
        if (categoryIds != null)
            query.whereContainedIn("CATOGREY", categoryIds);

        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e == null && list.size() > 0) {
                    long[] result = DatabaseUtils.saveMessages(list);
                    if (result[0] > 0) {
                        preferences.edit().putLong("lastSync", result[0]).apply();
                    }
                } else if (e != null) {
                    DatabaseManager.getInstance().logError(e, "MyReceiver.sync");
                }
                scheduler.scheduleSync(MsegateyApplication.SYNC_INTERVAL);
                pendingResult.finish();
            }
        });
    }
}
