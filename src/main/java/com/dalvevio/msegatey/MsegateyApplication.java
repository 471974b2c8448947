package com.dalvevio.msegatey;

import android.app.Application;

import com.dalvevio.msegatey.Utlise.SyncScheduler;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.Parse;

/**
 * Starts Parse (server, app id and client key from the manifest's meta-data, with the local
 * datastore), the database manager, and the first sync.
 */
public class MsegateyApplication extends Application {
    public static final long SYNC_INTERVAL = 3 * 60 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this).enableLocalDataStore().build());
        DatabaseManager.initialize(this);
        new SyncScheduler(this).scheduleSync(SYNC_INTERVAL);
    }
}
