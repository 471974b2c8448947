/*
 * Robolectric tests of the ads reached through DatabaseManager's shared AdController. They set the
 * AdManager's random source by reflection so the network choice is fixed. They then check where
 * the one medium ad view ends up: list ad rows, pager ad pages, the pager's bottom bar and bare
 * slots. They also check that pause, resume, disable and destroy act on that view. Each test calls
 * destroy() before fixing the choice, so the next show builds its ad under the fixed Random.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalvevio.msegatey.Fragments.MessagePagerFragment;
import com.dalvevio.msegatey.Fragments.SmsMessagesFragment;
import com.dalvevio.msegatey.ads.AdController;
import com.dalvevio.msegatey.ads.AdManager;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** Makes the manager's network choice (and AdMob's native choice) always come out as given. */
    static void choose(AdManager manager, boolean admob) throws Exception {
        // Replaces the private random field by reflection, so every nextBoolean() on the manager
        // returns the given flag. In these tests true yields AdMob views and false yields a
        // Facebook AdView.
        Field random = AdManager.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(manager, new Random() {
            @Override
            public boolean nextBoolean() {
                return admob;
            }
        });
    }

    static View mediumView(AdManager manager) throws Exception {
        // Reads the private mediumAd field and calls getView() looked up on that field's declared
        // type. This gives the tests the exact View instance, so assertSame can prove rows, pages
        // and slots share it.
        Field medium = AdManager.class.getDeclaredField("mediumAd");
        medium.setAccessible(true);
        Method view = medium.getType().getDeclaredMethod("getView");
        view.setAccessible(true);
        return (View) view.invoke(medium.get(manager));
    }

    /** List ad rows, ad pages and the pager's bottom bar hold the ads; pausing reaches them; disable() removes them. */
    @Test
    public void adsInListsAndPager() throws Exception {
        MainActivity activity = TestSupport.startMain(null);
        AdController ads = DatabaseManager.getInstance().ads;
        // destroy() comes first so the ad shown next is built from the network that choose()
        // fixes.
        ads.destroy();
        choose(ads.adManager, true);
        // Seeds 45 new messages in category 2 so the list is long enough to contain ad rows.
        BrowseTest.fillCategory();
        activity.showMessages(2, "Missing you");
        TestSupport.pass(10);
        SmsMessagesFragment list = ListsTest.list(activity);
        RecyclerView rows = list.recyclerView;
        View medium = mediumView(ads.adManager);
        int holders = 0;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // A bound row counts as an ad holder when it is a LinearLayout with a child. Its
            // adapter item must carry the "Adview" marker, and its first child must be the shared
            // medium ad.
            if (row instanceof LinearLayout && ((LinearLayout) row).getChildCount() > 0) {
                holders++;
                assertEquals("Adview", list.adapter.items.get(rows.getChildAdapterPosition(row)).message);
                assertSame(medium, ((LinearLayout) row).getChildAt(0));
            }
        }
        // Only one ad row is bound although the list holds two ad items (positions 5 and 26). A
        // RecyclerView's children are only its currently laid-out rows.
        assertEquals(1, holders);

        // Fragment pause and resume must reach the ad view. The 300 ms pass lets any posted resume
        // run before paused is checked.
        list.onPause();
        assertTrue(((AdView) medium).paused);
        list.onResume();
        TestSupport.pass(300);
        assertFalse(((AdView) medium).paused);

        // Clicking the third bound row opens the message pager, whose bottom bar then holds
        // exactly one AdView.
        rows.getChildAt(2).performClick();
        TestSupport.pass(200);
        ViewGroup bottomBar = (ViewGroup) activity.findViewById(R.id.LinearLayoutLayoutViewPager);
        assertEquals(1, bottomBar.getChildCount());
        assertTrue(bottomBar.getChildAt(0) instanceof AdView);
        ViewPager pager = (ViewPager) ((MessagePagerFragment) BrowseTest.shown(activity)).getView().findViewById(R.id.pagerMsage);
        // Page 5 is an ad page. Its visible adContainer must hold the same medium ad instance that
        // sat in the list row, so the one view moves between hosts.
        pager.setCurrentItem(5);
        TestSupport.pass(10);
        LinearLayout adPage = null;
        // Of the pager's descendants, the last adContainer reporting isShown() is taken as the ad
        // page.
        for (View v : TestSupport.descendants(pager)) if (v.getId() == R.id.adContainer && v.isShown()) adPage = (LinearLayout) v;
        assertEquals(1, adPage.getChildCount());
        assertSame(medium, adPage.getChildAt(0));

        // disable() must empty both ad hosts at once. Reloading category 2 afterwards gives 38
        // items where the first load gave 40, i.e. the two "Adview" markers are gone.
        ads.disable();
        assertEquals(0, bottomBar.getChildCount());
        assertEquals(0, adPage.getChildCount());
        activity.showMessages(2, "Missing you");
        TestSupport.pass(10);
        assertEquals(38, ListsTest.list(activity).adapter.items.size());
    }

    /** The two networks of the random choice, a failed Facebook ad replaced by AdMob, and the attach-once rule. */
    @Test
    public void randomChoiceFallbackAndAttachOnce() throws Exception {
        TestSupport.startMain(null);
        AdController ads = DatabaseManager.getInstance().ads;
        // Two bare LinearLayouts outside any activity serve as slots, to check that the ad moves
        // rather than being duplicated.
        LinearLayout slot = new LinearLayout(RuntimeEnvironment.getApplication());
        LinearLayout other = new LinearLayout(RuntimeEnvironment.getApplication());

        ads.destroy();
        // With false, the first show builds a Facebook AdView. After its listener reports a
        // no-fill AdError, the next show must put an AdMob AdView in the slot instead.
        choose(ads.adManager, false);
        ads.show(slot);
        View facebook = mediumView(ads.adManager);
        assertTrue(facebook instanceof com.facebook.ads.AdView);
        ((com.facebook.ads.AdView) facebook).a.f.a(null, new AdError("no fill"));
        ads.show(slot);
        TestSupport.pass(10);
        assertEquals(1, slot.getChildCount());
        assertEquals(AdView.class, slot.getChildAt(0).getClass());

        // Showing into the same slot again keeps one child. Showing into another slot takes the ad
        // out of the first, so the view has one parent at a time.
        ads.show(slot);
        TestSupport.pass(10);
        assertEquals(1, slot.getChildCount());
        ads.show(other);
        TestSupport.pass(10);
        assertEquals(0, slot.getChildCount());
        assertEquals(1, other.getChildCount());

        ads.destroy();
        // After destroy and a true choice, the slot receives a NativeExpressAdView, because the
        // fixed nextBoolean also decides AdMob's native choice.
        choose(ads.adManager, true);
        ads.show(slot);
        TestSupport.pass(10);
        assertEquals(com.google.android.gms.ads.NativeExpressAdView.class, slot.getChildAt(0).getClass());
    }
}
