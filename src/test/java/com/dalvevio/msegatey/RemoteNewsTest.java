/*
 * Tests how the app takes in messages from a backend reached through TestSupport.rest: Parse push
 * receipt, the periodic sync alarm, and the helper that lists push ids absent from the local
 * MESSAGES table. remoteMessage creates a backend user and an MSGES row in category CATEGORY.
 * query reads one column of the first matching local row through DatabaseManager, opening and
 * closing the database on each call. Each test starts MainActivity with TestSupport.startMain
 * before creating remote data, pushing or syncing.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;
import com.parse.ParsePushBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteNewsTest {

    /** The backend's CAT of local category 2 ("Missing you"), made at its start from Message.db. */
    static final String CATEGORY = "catMiss002";

    /** A message of category 2 shared by a new user with the nickname. */
    static String remoteMessage(String nikName, String text, boolean accepted) throws Exception {
        // The username includes System.nanoTime, so each call makes a fresh user that cannot clash
        // with earlier runs; only its objectId is kept, for the pointer below.
        String user = TestSupport.rest("POST", "users", new JSONObject().put("username", "s" + System.nanoTime())
                .put("password", "secret").put("nikName", nikName)).getString("objectId");
        // The message carries stares 7 and users 2 and points at the new user and at CATEGORY. The
        // push test later reads the 7 back from the local Stares column, and the returned objectId
        // is what pushes and queries look up.
        return TestSupport.rest("POST", "classes/MSGES", new JSONObject().put("MESSAGE", text).put("Accepted", accepted)
                .put("stares", 7).put("users", 2).put("userShare", AdminTest.pointer("_User", user))
                .put("CATOGREY", AdminTest.pointer("CAT", CATEGORY)))
                .getString("objectId");
    }

    /**
     * Returns the first column of the first row as a string, or null when no row matches; the
     * callers read null as "not stored locally".
     */
    static String query(String sql, String... args) {
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, args);
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // Pairs with the openDatabase call above, so every query leaves the manager's open count
        // as it found it.
        DatabaseManager.getInstance().closeDatabase();
        return value;
    }

    /** A push stores the missing messages, forwards its action, notifies (not when turned off), and opens list 1006 in its order. */
    @Test
    public void pushFetchesNotifiesAndOpens() throws Exception {
        TestSupport.startMain(null);
        Application app = RuntimeEnvironment.getApplication();
        String a = remoteMessage("Huda", "Pushed one " + System.nanoTime(), true);
        String b = remoteMessage("Huda", "Pushed two " + System.nanoTime(), true);
        // The payload lists three ids in the order b, msg0000001, a, with countall 9, 5 and 3.
        // msg0000001 is already held locally, so only a and b have to be fetched. The action names
        // the custom broadcast that the receiver below listens for.
        String data = "{\"alert\":\"Most shared today\",\"title\":\"Msegatey\",\"action\":\"com.dalvevio.msegatey.TEST\",\"parseIds\":["
                + "{\"_id\":\"" + b + "\",\"countall\":9},{\"_id\":\"msg0000001\",\"countall\":5},{\"_id\":\"" + a + "\",\"countall\":3}]}";
        Intent push = new Intent(ParsePushBroadcastReceiver.ACTION_PUSH_RECEIVE).setPackage(app.getPackageName())
                .putExtra(ParsePushBroadcastReceiver.KEY_PUSH_DATA, data);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final ArrayList<Intent> forwarded = new ArrayList<>();
        // Records every broadcast that carries the push's action, so the test can count how many
        // pushes were forwarded.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forwarded.add(intent);
            }
        }, new IntentFilter("com.dalvevio.msegatey.TEST"));

        // commit writes synchronously, so the setting is already off when the push is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_nofication_most_shared", false).commit();
        app.sendBroadcast(push);
        TestSupport.pass(1000);
        // With the setting off there is no notification and message a is not stored, so the
        // setting governs the fetch as well as the notice.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(null, query("SELECT MESSAGE FROM MESSAGES WHERE objectId=?", a));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_nofication_most_shared", true).commit();
        app.sendBroadcast(push);
        // Waits up to 20 seconds, because the two messages are fetched from the backend first.
        TestSupport.waitFor(() -> shadowOf(notifications).size() == 1, 20000);
        assertTrue(query("SELECT MESSAGE FROM MESSAGES WHERE objectId=?", a).startsWith("Pushed one"));
        // b's local Stares holds the 7 set in remoteMessage, so the fetched row keeps the
        // backend's counts.
        assertEquals("7", query("SELECT Stares FROM MESSAGES WHERE objectId=?", b));
        assertEquals("Huda", query("SELECT AUTHER FROM MESSAGES WHERE objectId=?", a));
        // One forward across both pushes: only the push sent with the setting on was passed on.
        assertEquals(1, forwarded.size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Msegatey", shadowOf(notification).getContentTitle().toString());

        // tapping it sends Parse's OPEN broadcast, whose receiver starts the launcher with the push's extras
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ParsePushBroadcastReceiver.ACTION_PUSH_OPEN, open.getAction());
        // The test starts MainActivity itself with the saved intent's extras, which is what the
        // OPEN receiver would do.
        Intent started = new Intent(app, MainActivity.class).putExtras(open.getExtras());
        MainActivity activity = TestSupport.startMain(started);
        assertEquals(1006, ListsTest.list(activity).position);
        // Rows keep the payload's order rather than sorting by count: b (9), the local msg0000001
        // (5), then a (3). Each text2 joins that row's count with its category name.
        assertEquals(Arrays.asList("<••9••>Missing you", "<••5••>Love words", "<••3••>Missing you"),
                TestSupport.rowTexts(ListsTest.list(activity).recyclerView, R.id.text2));
        assertTrue(TestSupport.rowTexts(ListsTest.list(activity).recyclerView, R.id.text1).get(0).startsWith("Pushed two"));
    }

    /** The "Sync" alarm, first due a minute after start, stores accepted messages changed since the last run, flags their category, and schedules the next 3 h on. */
    @Test
    public void syncAlarmStoresAcceptedChanges() throws Exception {
        TestSupport.startMain(null);
        Application app = RuntimeEnvironment.getApplication();
        String accepted = remoteMessage("Layla", "Synced " + System.nanoTime(), true);
        String pending = remoteMessage("Layla", "Pending " + System.nanoTime(), false);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first sync alarm is due no more than 60 seconds past the current elapsed-realtime
        // clock.
        assertTrue(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime <= SystemClock.elapsedRealtime() + 60 * 1000);
        TestSupport.pass(1000);

        // Sending the alarm's PendingIntent runs the sync as the alarm would, without moving the
        // clock forward.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        TestSupport.waitFor(() -> query("SELECT MESSAGE FROM MESSAGES WHERE objectId=?", accepted) != null, 20000);
        // The unaccepted message is not stored.
        assertEquals(null, query("SELECT MESSAGE FROM MESSAGES WHERE objectId=?", pending));
        assertEquals("Layla", query("SELECT AUTHER FROM MESSAGES WHERE objectId=?", accepted));
        // Category 2 is flagged new because an accepted message arrived in it.
        assertEquals("1", query("SELECT IS_NEW FROM MSG_CAT WHERE _id=2"));
        long lastSync = PreferenceManager.getDefaultSharedPreferences(app).getLong("lastSync", 0);
        assertTrue(lastSync > 0);
        // Exactly one alarm remains, due SYNC_INTERVAL from now, so each run replaces the alarm
        // instead of adding another.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + MsegateyApplication.SYNC_INTERVAL, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

        // a changed message is updated; a run with nothing new changes nothing
        TestSupport.rest("PUT", "classes/MSGES/" + accepted, new JSONObject().put("MESSAGE", "Changed text"));
        // Clearing the flag lets the check below show that updating an existing row does not flag
        // its category again.
        DatabaseManager.getInstance().openDatabase().execSQL("UPDATE MSG_CAT SET IS_NEW=0 WHERE _id=2");
        DatabaseManager.getInstance().closeDatabase();
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        TestSupport.waitFor(() -> "Changed text".equals(query("SELECT MESSAGE FROM MESSAGES WHERE objectId=?", accepted)), 20000);
        assertEquals("0", query("SELECT IS_NEW FROM MSG_CAT WHERE _id=2"));
        // Row count, lastSync and due time are captured before a run that finds nothing changed.
        String count = query("SELECT COUNT(*) FROM MESSAGES");
        long changed = PreferenceManager.getDefaultSharedPreferences(app).getLong("lastSync", 0);
        long due = shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime;
        // Advancing the clock 1000 ms makes the next due time strictly larger, which the wait
        // below takes as the sign that the run has ended.
        TestSupport.pass(1000);
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        TestSupport.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime > due, 20000);
        assertEquals(count, query("SELECT COUNT(*) FROM MESSAGES"));
        assertEquals(changed, PreferenceManager.getDefaultSharedPreferences(app).getLong("lastSync", 0));
    }

    /** Only the ids with no local row are missing. */
    @Test
    public void missingIds() throws Exception {
        TestSupport.startMain(null);
        // msg0000002 is held locally and is dropped, while the other two keep their payload order.
        // An id containing an apostrophe is still reported as missing, so the lookup handles
        // quotes inside ids.
        ArrayList<String> missing = DatabaseUtils.findMissingParseIds(DatabaseManager.getInstance().openDatabase(),
                "{\"parseIds\":[{\"_id\":\"msg0000002\"},{\"_id\":\"nothere1\"},{\"_id\":\"it's\"}]}");
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(Arrays.asList("nothere1", "it's"), missing);
    }
}
