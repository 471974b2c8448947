package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvevio.msegatey.Fragments.MessagePagerFragment;
import com.dalvevio.msegatey.Fragments.SmsMessagesFragment;
import com.dalvevio.msegatey.database.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    static JSONObject pointer(String className, String id) throws Exception {
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", id);
    }

    /** 40 pending posts of a CAT of their own for local category 2 (so the list holds no other test's posts), plus a deleted and an accepted one. */
    static void seedPending(String tag) throws Exception {
        String category = TestSupport.rest("POST", "classes/CAT", new JSONObject().put("CAT", "Missing you").put("id", 2)).getString("objectId");
        DatabaseManager.getInstance().openDatabase().execSQL("UPDATE MSG_CAT SET ParseId=? WHERE _id=2", new Object[]{category});
        DatabaseManager.getInstance().closeDatabase();
        for (int i = 1; i <= 40; i++) {
            TestSupport.rest("POST", "classes/MSGES", new JSONObject().put("MESSAGE", tag + " pending " + i).put("Accepted", false)
                    .put("CATOGREY", pointer("CAT", category)));
        }
        TestSupport.rest("POST", "classes/MSGES", new JSONObject().put("MESSAGE", tag + " deleted").put("Accepted", false).put("deleted", true)
                .put("CATOGREY", pointer("CAT", category)));
        TestSupport.rest("POST", "classes/MSGES", new JSONObject().put("MESSAGE", tag + " accepted").put("Accepted", true)
                .put("CATOGREY", pointer("CAT", category)));
    }

    static String remoteId(String text) throws Exception {
        return TestSupport.find("MSGES", new JSONObject().put("MESSAGE", text).toString()).getJSONObject(0).getString("objectId");
    }

    /** Public class-level permissions, with or without find. */
    static JSONObject permissions(boolean find) throws Exception {
        JSONObject all = new JSONObject().put("protectedFields", new JSONObject().put("*", new JSONArray()));
        for (String op : new String[]{"get", "count", "create", "update", "delete", "addField"}) all.put(op, new JSONObject().put("*", true));
        return all.put("find", find ? new JSONObject().put("*", true) : new JSONObject());
    }

    static boolean adminShown(MainActivity activity) {
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.admin).isVisible();
    }

    /** Only an admin sees the entry; the list pages the pending posts, darker, and a failed fetch offers a retry. */
    @Test
    public void adminListPagesAndRetries() throws Exception {
        TestSupport.userWith(new JSONObject());
        MainActivity activity = TestSupport.startMain(null);
        assertFalse(adminShown(activity));

        TestSupport.userWith(new JSONObject().put("Admin", true));
        activity = TestSupport.startMain(null);
        String tag = "L" + System.nanoTime();
        seedPending(tag);
        assertTrue(adminShown(activity));
        shadowOf(activity).clickMenuItem(R.id.admin);
        TestSupport.pass(10);
        final SmsMessagesFragment list = ListsTest.list(activity);
        assertEquals(1003, list.position);
        assertNull(list.adapter.items.get(0));
        final java.util.List<String> inserted = new java.util.ArrayList<>();
        list.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        TestSupport.waitFor(() -> list.adapter.items.size() > 1, 20000);
        assertEquals(41, list.adapter.items.size());
        assertEquals(tag + " pending 40", list.adapter.items.get(0).message);
        assertEquals("Adview", list.adapter.items.get(5).message);
        assertNull(list.adapter.items.get(40));
        RecyclerView rows = list.recyclerView;
        TestSupport.rowTexts(rows, R.id.text1);
        assertEquals(activity.getResources().getColor(R.color.darkbackground),
                ((CardView) rows.getChildAt(0)).getCardBackgroundColor().getDefaultColor());

        TestSupport.waitFor(() -> list.adapter.items.size() == 42, 20000);
        assertEquals(tag + " pending 1", list.adapter.items.get(41).message);

        // a failed fetch removes the loading row; the Snackbar's retry adds it again and fetches
        TestSupport.rest("PUT", "schemas/MSGES", new JSONObject().put("classLevelPermissions", permissions(false)));
        try {
            list.adapter.loadNextPage();
            assertNull(list.adapter.items.get(42));
            TestSupport.waitFor(() -> list.adapter.items.size() == 42, 20000);
        } finally {
            TestSupport.rest("PUT", "schemas/MSGES", new JSONObject().put("classLevelPermissions", permissions(true)));
        }
        View retry = null;
        for (View v : TestSupport.descendants(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && activity.getString(R.string.re_try).equalsIgnoreCase(((TextView) v).getText().toString())) retry = v;
        }
        retry.performClick();
        assertEquals(43, list.adapter.items.size());
        assertNull(list.adapter.items.get(42));
        TestSupport.waitFor(() -> list.adapter.items.get(list.adapter.items.size() - 1) != null, 20000);
        // pages go in before the loading row, a loading row after the last post
        assertEquals(java.util.Arrays.asList("0+40", "40+2", "42+1", "42+1", "42+2"), inserted);
    }

    /** As a new admin, with the pending posts of the tag seeded, opens the admin list and waits for its first page. */
    static MainActivity openAdminList(String tag) throws Exception {
        TestSupport.userWith(new JSONObject().put("Admin", true));
        MainActivity activity = TestSupport.startMain(null);
        seedPending(tag);
        shadowOf(activity).clickMenuItem(R.id.admin);
        TestSupport.pass(10);
        TestSupport.waitFor(() -> ListsTest.list(activity).adapter.items.size() > 1, 20000);
        return activity;
    }

    /** Long-press selects, taps toggle, and the delete action marks the selected posts deleted. */
    @Test
    public void selectAndDelete() throws Exception {
        String tag = "S" + System.nanoTime();
        MainActivity activity = openAdminList(tag);
        final SmsMessagesFragment list = ListsTest.list(activity);
        RecyclerView rows = list.recyclerView;
        TestSupport.rowTexts(rows, R.id.text1);
        rows.getChildAt(0).performLongClick();
        rows.getChildAt(1).performClick();
        rows.getChildAt(2).performClick();
        rows.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.imageNew).getVisibility());
        View delete = null;
        for (View v : TestSupport.descendants(activity.getWindow().getDecorView())) {
            if (v.getId() == R.id.deletItem) delete = v;
        }
        delete.performClick();
        TestSupport.pass(10);
        String first = remoteId(tag + " pending 40"), second = remoteId(tag + " pending 39"), third = remoteId(tag + " pending 38");
        TestSupport.waitFor(() -> TestSupport.find("MSGES", "{\"deleted\":true,\"objectId\":{\"$in\":[\"" + first + "\",\"" + second + "\"]}}").length() == 2, 20000);
        assertEquals(0, TestSupport.find("MSGES", "{\"deleted\":true,\"objectId\":\"" + third + "\"}").length());

        // deselecting the last selected row ends the selection
        TestSupport.rowTexts(rows, R.id.text1);
        rows.getChildAt(3).performLongClick();
        rows.getChildAt(3).performClick();
        rows.getChildAt(4).performClick();
        assertEquals(View.INVISIBLE, rows.getChildAt(4).findViewById(R.id.imageNew).getVisibility());
    }

    /** In the rating dialog an admin accepts a post (an accepted record) or deletes it. */
    @Test
    public void acceptAndDeleteFromDialog() throws Exception {
        String tag = "D" + System.nanoTime();
        MainActivity activity = openAdminList(tag);
        final SmsMessagesFragment list = ListsTest.list(activity);
        TestSupport.rowTexts(list.recyclerView, R.id.text1);
        list.recyclerView.getChildAt(0).performClick();
        TestSupport.pass(200);
        ViewPager pager = (ViewPager) ((MessagePagerFragment) BrowseTest.shown(activity)).getView().findViewById(R.id.pagerMsage);

        pager.findViewWithTag("0").findViewById(R.id.rate).performClick();
        TestSupport.pass(10);
        assertEquals(tag + " pending 40", ((TextView) DialogsTest.dialog().findViewById(R.id.details)).getText().toString());
        ((TextView) DialogsTest.dialog().findViewById(R.id.details)).setText(tag + " edited");
        DialogsTest.dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String accepted = remoteId(tag + " pending 40");
        JSONArray records = TestSupport.waitForRemote("accepted", new JSONObject().put("acceptedMessage", pointer("MSGES", accepted)).toString(), 1);
        assertEquals(1, records.length());
        TestSupport.waitFor(() -> DialogsTest.screenShows(activity, activity.getString(R.string.accepted)), 20000);

        pager.setCurrentItem(1);
        TestSupport.pass(10);
        pager.findViewWithTag("1").findViewById(R.id.rate).performClick();
        TestSupport.pass(10);
        DialogsTest.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        String deleted = remoteId(tag + " pending 39");
        TestSupport.waitForRemote("MSGES", "{\"deleted\":true,\"objectId\":\"" + deleted + "\"}", 1);
        TestSupport.waitFor(() -> DialogsTest.screenShows(activity, activity.getString(R.string.deleted)), 20000);
    }
}
