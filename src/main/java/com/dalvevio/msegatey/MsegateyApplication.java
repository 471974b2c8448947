package com.dalvevio.msegatey;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.dalvevio.msegatey.Utlise.SyncScheduler;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.Parse;

/**
 * Starts Parse (server, app id and client key from the manifest's meta-data, with the local
 * datastore), the database manager, the first sync, and the push notifications' channel.
 */
public class MsegateyApplication extends Application {
    public static final long SYNC_INTERVAL = 3 * 60 * 60 * 1000;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(new Parse.Configuration.Builder(this).enableLocalDataStore().build());
        DatabaseManager.initialize(this);
        new SyncScheduler(this).scheduleSync(60 * 1000);
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("channel_01", getString(R.string.most_shared), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
