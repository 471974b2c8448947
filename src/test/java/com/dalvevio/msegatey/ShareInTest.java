package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareInTest {

    /** Shares the text to SHAREUS as another app would, and picks category 2 in MainActivity's chooser. */
    static MainActivity share(String text, boolean freshInstall) throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        assertEquals(SHAREUS.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name);
        SHAREUS shareus = Robolectric.buildActivity(SHAREUS.class, send).setup().get();
        TestSupport.waitFor(shareus::isFinishing, 10000);
        Intent next = shadowOf(shareus).getNextStartedActivity();
        assertNotNull(next);
        if (freshInstall) RemoteNewsTest.remoteCategory();
        MainActivity activity = TestSupport.startMain(next);
        ListView categories = DialogsTest.dialog().getListView();
        assertEquals("Missing you", ((android.database.Cursor) categories.getAdapter().getItem(1)).getString(1));
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 2);
        TestSupport.pass(10);
        return activity;
    }

    /** J14: a shared text becomes a pending MSGES (after an anonymous login); sharing it again shows the duplicate Snackbar. */
    @Test
    public void sharedTextIsSubmitted() throws Exception {
        ParseUser.logOut();
        String text = "Shared in " + System.nanoTime();
        share(text, true);
        JSONObject sent = TestSupport.waitForRemote("MSGES", new JSONObject().put("MESSAGE", text).toString(), 1).getJSONObject(0);
        assertFalse(sent.getBoolean("Accepted"));
        assertEquals(2, sent.getInt("MSG_CAT"));
        assertEquals("Unknown", sent.getString("Nikname"));
        assertEquals(ParseUser.getCurrentUser().getObjectId(), sent.getJSONObject("userShare").getString("objectId"));

        MainActivity again = share(text, false);
        TestSupport.waitFor(() -> DialogsTest.screenShows(again, again.getString(R.string.dublicate)), 20000);
        assertEquals(1, TestSupport.find("MSGES", new JSONObject().put("MESSAGE", text).toString()).length());
    }

    /** J14: a disabled account's message is refused with its Snackbar. */
    @Test
    public void disabledAccountIsRefused() throws Exception {
        TestSupport.userWith(new JSONObject().put("disabled", true).put("nikName", "Rami"));
        String text = "From a disabled account " + System.nanoTime();
        MainActivity activity = share(text, true);
        TestSupport.waitFor(() -> DialogsTest.screenShows(activity, activity.getString(R.string.disabled)), 20000);
        assertEquals(0, TestSupport.find("MSGES", new JSONObject().put("MESSAGE", text).toString()).length());
    }
}
