/*
 * Robolectric tests of MainActivity's first start: copying the Message.db database, the tab
 * titles, and the first page's subcategory list, including the cases where a sync alarm comes
 * first or the copy fails. Background work is awaited with TestSupport.waitFor, which idles the
 * main looper until a condition holds. TestSupport.startMain also grants ACCESS_NETWORK_STATE and
 * waits until the tabs show.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevio.msegatey.Fragments.SlidingTabLayout.SlidingTabLayout;
import com.dalvevio.msegatey.database.DatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A fresh install copies Message.db, then shows one tab a MainTabs title and the first tab's subcategories. */
    @Test
    public void freshInstallShowsTabsAndSubcategories() throws Exception {
        // Precondition: no database exists yet, so any copy seen later comes from this start.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("Message.db").exists());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Waits up to 10 s for the adapter to be set and the SmsCat list to be inflated.
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.SmsCat) != null, 10000);

        // Child 0 of the SlidingTabLayout is its strip; each tab in it is cast to a TextView.
        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.MainTabs)), titles);

        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.SmsCat);
        // rowTexts lays the list out 1080×20000 px, so every row gets a view before texts are
        // read.
        assertEquals(Arrays.asList("Love words", "Missing you", "Good morning"), TestSupport.rowTexts(list, R.id.text1));
        // Only the first row shows the imageNew marker; the second keeps it INVISIBLE.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageNew).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.imageNew).getVisibility());
    }

    /** A sync alarm before the first start copies the database with no screen waiting; the start then shows the tabs. */
    @Test
    public void syncBeforeFirstStart() throws Exception {
        // Calls the receiver directly with an empty Intent, with no activity started.
        new MyReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        // Waits for the copy to end before starting the screen.
        TestSupport.waitFor(() -> DatabaseManager.getInstance().getDatabaseSetupManager().isIdle(), 10000);
        TestSupport.startMain(null);
    }

    /** A copy that fails is made again at the next start. */
    @Test
    public void failedCopyIsRetried() throws Exception {
        // Makes Message.db.tmp a directory holding x, so nothing can be written at that path as a
        // file.
        File blocker = new File(RuntimeEnvironment.getApplication().getDatabasePath("Message.db").getPath() + ".tmp", "x");
        assertTrue(blocker.mkdirs());
        // Granted by hand because this start bypasses startMain.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> DatabaseManager.getInstance().getDatabaseSetupManager().isIdle(), 10000);
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("Message.db").exists());
        // x must go first: a directory is deleted only when empty, and && stops at the first
        // failure.
        assertTrue(blocker.delete() && blocker.getParentFile().delete());
        TestSupport.startMain(null);
    }
}
