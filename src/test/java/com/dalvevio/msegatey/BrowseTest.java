/*
 * Robolectric tests of browsing a category and reading its messages. A category row opens a list
 * with "Adview" marker items mixed in, and binding rows near the end appends older messages.
 * Tapping a row opens a ViewPager that marks shown messages read in SQLite, and Back walks up the
 * fragment stack. The helpers seed category 2, find the fragment in the container and read one
 * IS_NEW value, pairing each openDatabase with closeDatabase. AdsTest and ListsTest reuse
 * fillCategory and shown.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvevio.msegatey.Fragments.MessagePagerFragment;
import com.dalvevio.msegatey.Fragments.SmsMessagesFragment;
import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.PagerAdapter.PostPagerAdapter;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Gives category 2 ("Missing you") 45 new messages, m1 the oldest. */
    static void fillCategory() {
        // Clears category 2 first, so m1 to m45 are its only messages. m45 is inserted last and is
        // expected at the top of the list.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.execSQL("DELETE FROM MESSAGES WHERE MSG_CAT=2");
        for (int i = 1; i <= 45; i++) {
            db.execSQL("INSERT INTO MESSAGES (IS_NEW,MSG_CAT,MESSAGE,AUTHER,objectId) VALUES (1,2,?,'Lina',?)", new Object[]{"m" + i, "obj" + i});
        }
        // Flags the category itself as new, matching the per-message IS_NEW=1.
        db.execSQL("UPDATE MSG_CAT SET IS_NEW=1 WHERE _id=2");
        DatabaseManager.getInstance().closeDatabase();
    }

    static Fragment shown(MainActivity activity) {
        // Returns the fragment currently in R.id.container, or null once Back has emptied it.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static int isNew(String sql) {
        // Expects a query that returns a row and reads only the first column of the first row.
        Cursor c = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        DatabaseManager.getInstance().closeDatabase();
        return value;
    }

    /** Tap a subcategory, scroll to its end, tap the 3rd message, swipe. */
    @Test
    public void browseAndReadCategory() throws Exception {
        MainActivity activity = TestSupport.startMain(null);
        fillCategory();
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.viewpager);
        RecyclerView categories = (RecyclerView) tabs.getChildAt(0).findViewById(R.id.SmsCat);
        // rowTexts binds the category rows so getChildAt(1) exists. That row opens "Missing you",
        // category 2, as the title check shows.
        TestSupport.rowTexts(categories, R.id.text1);
        categories.getChildAt(1).performClick();
        TestSupport.pass(300);

        SmsMessagesFragment list = (SmsMessagesFragment) shown(activity);
        assertEquals("Missing you", ((TextView) list.getView().findViewById(R.id.textViewCat)).getText().toString());
        // The first load holds 40 items: 38 messages, m45 down to m8, plus "Adview" markers at
        // positions 5 and 26. That is messages at 0–4, 6–25 and 27–39.
        assertEquals(40, list.adapter.items.size());
        assertEquals("m45", list.adapter.items.get(0).message);
        assertEquals("Adview", list.adapter.items.get(5).message);
        assertEquals("Adview", list.adapter.items.get(26).message);

        // binding the rows near the end appends the older 7, with an ad row after their 5th
        TestSupport.rowTexts(list.recyclerView, R.id.text1);
        TestSupport.pass(10);
        assertEquals(48, list.adapter.items.size());
        // The older seven, m7 to m1, follow m8 at 40, with a marker at 45. So 40 + 7 + 1 gives 48
        // items and m1 at 47.
        assertEquals("m7", list.adapter.items.get(40).message);
        assertEquals("Adview", list.adapter.items.get(45).message);
        assertEquals("m1", list.adapter.items.get(47).message);

        // Binds again so the on-screen rows are current. The third child is m43 at adapter
        // position 2.
        TestSupport.rowTexts(list.recyclerView, R.id.text1);
        list.recyclerView.getChildAt(2).performClick();
        TestSupport.pass(200);
        MessagePagerFragment pagerFragment = (MessagePagerFragment) shown(activity);
        ViewPager pager = (ViewPager) pagerFragment.getView().findViewById(R.id.pagerMsage);
        // The pager opens on the clicked position, and its page for item 2 is tagged "2". "3/48"
        // is a 1-based index over all 48 items, ad markers included.
        assertEquals(2, pager.getCurrentItem());
        View page = pager.findViewWithTag("2");
        assertEquals("m43", ((TextView) page.findViewById(R.id.newsText)).getText().toString());
        assertEquals("3/48", ((TextView) page.findViewById(R.id.newsNumber)).getText().toString());
        // Showing a page marks its message read in SQLite straight away.
        assertEquals(0, isNew("SELECT IS_NEW FROM MESSAGES WHERE objectId='obj43'"));

        pager.setCurrentItem(3);
        TestSupport.pass(10);
        // Page 3 (obj42) is now read while page 4 (obj41) is still new, so a neighbouring page is
        // not marked just by being near.
        assertEquals(0, isNew("SELECT IS_NEW FROM MESSAGES WHERE objectId='obj42'"));
        assertEquals(1, isNew("SELECT IS_NEW FROM MESSAGES WHERE objectId='obj41'"));
        View bottomBar = activity.findViewById(R.id.LinearLayoutLayoutViewPager);
        // Page 5 is an ad item and hides the bottom bar. Page 6 is a message and shows it again.
        pager.setCurrentItem(5);
        TestSupport.pass(10);
        assertEquals(View.GONE, bottomBar.getVisibility());
        pager.setCurrentItem(6);
        TestSupport.pass(10);
        assertEquals(View.VISIBLE, bottomBar.getVisibility());

        // The first Back returns to the list; the second leaves the container empty.
        activity.onBackPressed();
        TestSupport.pass(10);
        assertTrue(shown(activity) instanceof SmsMessagesFragment);
        activity.onBackPressed();
        TestSupport.pass(10);
        assertEquals(null, shown(activity));
    }

    /** Reading a category's last unread message clears the category's new flag, and not before. */
    @Test
    public void readingLastUnreadClearsCategory() throws Exception {
        TestSupport.startMain(null);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Flags every message of category 3 and the category itself as new. loadMessages with
        // "none" then returns its two messages.
        db.execSQL("UPDATE MESSAGES SET IS_NEW=1 WHERE MSG_CAT=3");
        db.execSQL("UPDATE MSG_CAT SET IS_NEW=1 WHERE _id=3");
        ArrayList<PostListNews> posts = DatabaseUtils.loadMessages(db, 3, "none");
        DatabaseManager.getInstance().closeDatabase();
        assertEquals(2, posts.size());
        // A second startMain only supplies a fragment manager; the adapter is built directly,
        // without showing a pager.
        PostPagerAdapter adapter = new PostPagerAdapter(TestSupport.startMain(null).getSupportFragmentManager(), posts, 3);
        // After marking index 0, the category flag is still 1 because index 1 is unread. Marking
        // index 1 reads the last unread message and the flag drops to 0.
        adapter.markAsRead(0);
        assertEquals(1, isNew("SELECT IS_NEW FROM MSG_CAT WHERE _id=3"));
        adapter.markAsRead(1);
        assertEquals(0, isNew("SELECT IS_NEW FROM MSG_CAT WHERE _id=3"));
    }
}
