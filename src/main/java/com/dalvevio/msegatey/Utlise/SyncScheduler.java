/*
 * Schedules one "Sync" broadcast to MyReceiver after a delay on the elapsed-realtime clock, waking
 * the device when it fires. The same PendingIntent, with request code 0 and flags 0, is used for
 * every call, so scheduling again replaces the earlier alarm.
 */
package com.dalvevio.msegatey.Utlise;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public final class SyncScheduler  {
    private final AlarmManager alarmManager;
    private final PendingIntent syncIntent;

    public SyncScheduler(final Context appContext) {
        final Intent intent = new Intent(appContext,com.dalvevio.msegatey.MyReceiver.class);
        intent.setAction("Sync");
        alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        syncIntent = PendingIntent.getBroadcast(appContext,0, intent,0);
    }



    @TargetApi(Build.VERSION_CODES.KITKAT) public  void scheduleSync(final long millisInFuture){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, plain set() may be deferred, so setExact keeps the time. For
            // example, 60000 fires one minute from now, counting time asleep.
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + millisInFuture), syncIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, (SystemClock.elapsedRealtime() + millisInFuture), syncIntent);
        }
    }


}
