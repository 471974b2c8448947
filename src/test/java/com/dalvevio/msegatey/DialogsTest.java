/*
 * Robolectric tests of the dialogs for rating and reporting a message, reporting the app and
 * changing the nickname. Each is driven through the latest AlertDialog's positive button. They
 * check input rules, local SQLite counters and on-screen text. Then they poll the Parse backend
 * with TestSupport.waitForRemote for the saved object, matched by a JSON where-clause built from
 * pointers. A missing network is simulated by clearing Robolectric's active network info and
 * restoring it afterwards.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalvevio.msegatey.database.DatabaseManager;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    static AlertDialog dialog() {
        // ShadowDialog records the most recently shown dialog, so after a click that opens a
        // dialog this returns that one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void clickOk() {
        // The 10 ms pass lets work posted by the button handler run before the test checks its
        // effects.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.pass(10);
    }

    static int[] counters(String objectId) {
        // Returns, for one message, [0] Stares, which grows by the stars given, and [1] UsersRate,
        // which grows by one per counted rating.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT Stares,UsersRate FROM MESSAGES WHERE objectId=?", new String[]{objectId});
        c.moveToFirst();
        int[] values = {c.getInt(0), c.getInt(1)};
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return values;
    }

    static boolean screenShows(MainActivity activity, String text) {
        // Walks every view in the window for a TextView whose text equals the string exactly. The
        // no-network message is found outside the dialog this way.
        for (View v : TestSupport.descendants(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        }
        return false;
    }

    /** Rating from a page logs in anonymously, saves RATEING, counts the stars once and shows them; zero is refused. */
    @Test
    public void rateFromPage() throws Exception {
        // With no user logged in, rating must log in anonymously; the later wait for a current
        // user confirms it.
        ParseUser.logOut();
        MainActivity activity = TestSupport.startMain(null);
        View page = ListsTest.openFirstPage(activity);
        int[] before = counters("msg0000003");
        page.findViewById(R.id.rate).performClick();
        TestSupport.pass(10);
        RatingBar stars = (RatingBar) dialog().findViewById(R.id.ratingBar);
        // OK with zero stars is refused: the rating bar gets an animation and the dialog stays
        // open.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(stars.getAnimation());
        TestSupport.pass(10);
        assertTrue(dialog().isShowing());

        // Four stars with "lovely" add 4 to Stares and 1 to UsersRate. The saved Description comes
        // back as "lovely." with a full stop appended, under MSG_CAT 1, the category the first
        // page comes from.
        stars.setRating(4);
        ((EditText) dialog().findViewById(R.id.details)).setText("lovely");
        clickOk();
        assertEquals(before[0] + 4, counters("msg0000003")[0]);
        assertEquals(before[1] + 1, counters("msg0000003")[1]);
        // The page's star line is the R.string.stars format filled with the new total and count.
        assertEquals(activity.getString(R.string.stars, before[0] + 4, before[1] + 1),
                ((TextView) page.findViewById(R.id.newsStars)).getText().toString());
        TestSupport.waitFor(() -> ParseUser.getCurrentUser() != null, 20000);
        // Finds the RATEING object by pointers to the message and the anonymous user, waiting for
        // one match.
        JSONObject rating = TestSupport.waitForRemote("RATEING", new JSONObject().put("SMS", AdminTest.pointer("MSGES", "msg0000003"))
                .put("user", AdminTest.pointer("_User", ParseUser.getCurrentUser().getObjectId())).toString(), 1).getJSONObject(0);
        assertEquals(4, rating.getInt("rate"));
        assertEquals("lovely.", rating.getString("Description"));
        assertEquals(1, rating.getInt("MSG_CAT"));

        // a second rating of the same message leaves the counters
        page.findViewById(R.id.rate).performClick();
        TestSupport.pass(10);
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(2);
        clickOk();
        // The counters still equal the values after the first rating, so the 2 stars were not
        // added.
        assertEquals(before[0] + 4, counters("msg0000003")[0]);
        assertEquals(before[1] + 1, counters("msg0000003")[1]);

        // with no categories left, a rating goes out under the message's own category
        DatabaseManager.getInstance().openDatabase().execSQL("DELETE FROM MSG_CAT");
        DatabaseManager.getInstance().closeDatabase();
        page.findViewById(R.id.rate).performClick();
        TestSupport.pass(10);
        ((RatingBar) dialog().findViewById(R.id.ratingBar)).setRating(3);
        clickOk();
        // Adding rate 3 to the where-clause singles out this third rating from the earlier ones
        // with the same pointers.
        assertEquals(1, TestSupport.waitForRemote("RATEING", new JSONObject().put("SMS", AdminTest.pointer("MSGES", "msg0000003"))
                .put("user", AdminTest.pointer("_User", ParseUser.getCurrentUser().getObjectId())).put("rate", 3).toString(), 1).getJSONObject(0).getInt("MSG_CAT"));
    }

    /** A message report needs 5 characters and a network; it saves a Reporte. */
    @Test
    public void reportMessage() throws Exception {
        // anonymousUser() logs in up front, so this path needs no login step.
        TestSupport.anonymousUser();
        MainActivity activity = TestSupport.startMain(null);
        View page = ListsTest.openFirstPage(activity);
        page.findViewById(R.id.report).performClick();
        TestSupport.pass(10);
        EditText input = (EditText) dialog().findViewById(R.id.reporte);
        // "bad" has 3 characters, under the 5 needed. The dialog stays open and the field shows
        // misReporteDis as its error.
        input.setText("bad");
        clickOk();
        assertTrue(dialog().isShowing());
        assertEquals(activity.getString(R.string.misReporteDis), input.getError().toString());

        // Saves the active network so it can be restored. With null active network info, the app
        // shows net_is_not_availble and keeps the dialog open.
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        input.setText("This is spam");
        clickOk();
        assertTrue(dialog().isShowing());
        assertTrue(screenShows(activity, activity.getString(R.string.net_is_not_availble)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network restored, the same text is submitted again and the dialog closes. The
        // saved Description again gains a final full stop.
        clickOk();
        assertTrue(!dialog().isShowing());
        // The where-clause is raw JSON with the same pointer shape as AdminTest.pointer.
        JSONObject report = TestSupport.waitForRemote("Reporte",
                "{\"SMS\":{\"__type\":\"Pointer\",\"className\":\"MSGES\",\"objectId\":\"msg0000003\"}}", 1).getJSONObject(0);
        assertEquals("This is spam.", report.getString("Description"));
    }

    /** The app report from MainActivity's entry saves an APPReporte with the device info. */
    @Test
    public void reportApp() throws Exception {
        // The report is matched on this user's objectId in the where-clause below.
        ParseUser user = TestSupport.anonymousUser();
        MainActivity activity = TestSupport.startMain(null);
        shadowOf(activity).clickMenuItem(R.id.report_app);
        TestSupport.pass(10);
        EditText input = (EditText) dialog().findViewById(R.id.reporte);
        assertEquals(activity.getString(R.string.AppReporte), input.getHint().toString());
        input.setText("The app is slow");
        clickOk();
        JSONObject report = TestSupport.waitForRemote("APPReporte",
                "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"}}", 1).getJSONObject(0);
        assertEquals("The app is slow.", report.getString("UserMsege"));
        // The report carries versionCode 143 and the version name "1.143" as its device info.
        assertEquals(143, report.getInt("versionCode"));
        assertEquals("1.143", report.getString("App_verstion"));
    }

    /** The nickname entry refuses under 3 characters, saves nikName on the user and shows it. */
    @Test
    public void changeNickname() throws Exception {
        ParseUser user = TestSupport.anonymousUser();
        MainActivity activity = TestSupport.startMain(null);
        shadowOf(activity).clickMenuItem(R.id.nickname);
        TestSupport.pass(10);
        EditText input = (EditText) dialog().findViewById(R.id.changeNikNam);
        // " ab " is refused although it has 4 characters, which fits a length check made after
        // trimming to 2. No subtitle is set.
        input.setText(" ab ");
        clickOk();
        assertNotNull(input.getError());
        assertNull(activity.getSupportActionBar().getSubtitle());
        input.setText("Zaid");
        clickOk();
        assertEquals("Zaid", activity.getSupportActionBar().getSubtitle().toString());
        // The saved nikName is checked through the REST API, polling for up to 20000 ms.
        TestSupport.waitFor(() -> "Zaid".equals(TestSupport.rest("GET", "users/" + user.getObjectId(), null).optString("nikName")), 20000);
    }
}
