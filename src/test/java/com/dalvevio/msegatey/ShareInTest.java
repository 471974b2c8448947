/*
 * Tests text shared in from another app. SHAREUS receives the ACTION_SEND intent, finishes and
 * starts MainActivity, which asks for a category and submits the text to the backend's MSGES
 * class. throughShareus, open and share drive that path in that order. The tests then check the
 * backend through TestSupport for a new text, a repeat, a disabled account, a text already held
 * locally, and a nicknamed user's text as it appears in the admin list.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevio.msegatey.Fragments.SmsMessagesFragment;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    /** Sends the intent to SHAREUS as another app would (the manifest's filter resolves it); returns the MainActivity that it opens. */
    static MainActivity throughShareus(Intent intent) throws Exception {
        // Confirms the manifest's filter resolves the intent to SHAREUS before building that
        // activity directly.
        assertEquals(SHAREUS.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name);
        SHAREUS shareus = Robolectric.buildActivity(SHAREUS.class, intent).setup().get();
        // SHAREUS finishes once it hands on, so waiting for it ensures the next started activity
        // has been recorded.
        TestSupport.waitFor(shareus::isFinishing, 10000);
        Intent next = shadowOf(shareus).getNextStartedActivity();
        assertNotNull(next);
        return TestSupport.startMain(next);
    }

    static MainActivity open(String text) throws Exception {
        return throughShareus(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
    }

    /** Shares the text, and picks category 2 in MainActivity's chooser. */
    static MainActivity share(String text) throws Exception {
        MainActivity activity = open(text);
        ListView categories = DialogsTest.dialog().getListView();
        // Chooser items are cursor rows, and column 1 holds the category name. Checking item 1
        // before clicking makes a change in order fail here rather than submit to the wrong
        // category.
        assertEquals("Missing you", ((android.database.Cursor) categories.getAdapter().getItem(1)).getString(1));
        // Position 1 with id 2 chooses category 2.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 2);
        TestSupport.pass(10);
        return activity;
    }

    /** A shared text becomes a pending MSGES (after an anonymous login); sharing it again shows the duplicate Snackbar. */
    @Test
    public void sharedTextIsSubmitted() throws Exception {
        // Logging out first forces the share to log in anonymously.
        ParseUser.logOut();
        String text = "Shared in " + System.nanoTime();
        share(text);
        TestSupport.waitFor(() -> ParseUser.getCurrentUser() != null, 20000);
        // Matching on both the text and the current user's pointer finds only this share;
        // waitForRemote waits until one such row exists.
        JSONObject sent = TestSupport.waitForRemote("MSGES", new JSONObject().put("MESSAGE", text)
                .put("userShare", AdminTest.pointer("_User", ParseUser.getCurrentUser().getObjectId())).toString(), 1).getJSONObject(0);
        // A new share is pending (Accepted false), filed under category 2, and an anonymous user
        // without a nickname shows as Unknown.
        assertFalse(sent.getBoolean("Accepted"));
        assertEquals(2, sent.getInt("MSG_CAT"));
        assertEquals("Unknown", sent.getString("Nikname"));

        MainActivity again = share(text);
        TestSupport.waitFor(() -> DialogsTest.screenShows(again, again.getString(R.string.dublicate)), 20000);
        // The repeat share adds no second row.
        assertEquals(1, TestSupport.find("MSGES", new JSONObject().put("MESSAGE", text).toString()).length());
    }

    /** A disabled account's message is refused with its Snackbar. */
    @Test
    public void disabledAccountIsRefused() throws Exception {
        TestSupport.userWith(new JSONObject().put("disabled", true).put("nikName", "Rami"));
        String text = "From a disabled account " + System.nanoTime();
        MainActivity activity = share(text);
        TestSupport.waitFor(() -> DialogsTest.screenShows(activity, activity.getString(R.string.disabled)), 20000);
        assertEquals(0, TestSupport.find("MSGES", new JSONObject().put("MESSAGE", text).toString()).length());
    }

    /** A text that the local database already holds gets the duplicate Snackbar, and no chooser: nothing is sent. */
    @Test
    public void textHeldLocallyIsNotSent() throws Exception {
        // This text is already in the local database, so opening it shows the duplicate notice and
        // no category chooser.
        MainActivity activity = open("Every moment with you is a gift.");
        assertTrue(DialogsTest.screenShows(activity, activity.getString(R.string.dublicate)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** A text shared by a user with a nickname reaches the admin list with that nickname and its category, and opens. */
    @Test
    public void sharedTextReachesAdminList() throws Exception {
        TestSupport.userWith(new JSONObject().put("nikName", "Layla"));
        String text = "Mornings are better with you " + System.nanoTime();
        share(text);
        TestSupport.waitForRemote("MSGES", new JSONObject().put("MESSAGE", text).toString(), 1);

        // Switching to an admin user and starting afresh makes the admin menu entry available.
        TestSupport.userWith(new JSONObject().put("Admin", true));
        MainActivity activity = TestSupport.startMain(null);
        shadowOf(activity).clickMenuItem(R.id.admin);
        TestSupport.pass(10);
        SmsMessagesFragment list = ListsTest.list(activity);
        // Waits for more than one row, then scans for the shared text, because its position
        // depends on other pending messages.
        TestSupport.waitFor(() -> list.adapter.items.size() > 1, 20000);
        int row = 0;
        while (!text.equals(list.adapter.items.get(row).message)) row++;
        assertEquals("Layla", list.adapter.items.get(row).author);
        assertEquals("Missing you", list.adapter.items.get(row).categoryName);
        TestSupport.rowTexts(list.recyclerView, R.id.text1);
        list.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        TestSupport.pass(200);
        // Pager pages are tagged with their row index as a string.
        View page = ListsTest.pager(activity).findViewWithTag(String.valueOf(row));
        assertEquals(text, ((TextView) page.findViewById(R.id.newsText)).getText().toString());
        assertEquals("Layla", ((TextView) page.findViewById(R.id.newsAuthor)).getText().toString());
    }
}
