/*
 * Robolectric tests of the lists other than plain categories: favourites, search, an author's
 * messages and a message opened from a post link. Each list is opened through the menu, the search
 * view, a page control or an incoming intent. The test then reads the shown SmsMessagesFragment,
 * whose position field is 1000 for favourites, 1001 for search, 1002 for an author and 1004 for
 * the linked message here. The static helpers list, searchView, openFirstPage and pager are shared
 * with AdsTest and DialogsTest.
 */
package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvevio.msegatey.Fragments.MessagePagerFragment;
import com.dalvevio.msegatey.Fragments.SmsMessagesFragment;
import com.dalvevio.msegatey.database.DatabaseManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    static SmsMessagesFragment list(MainActivity activity) {
        // Returns the fragment in the container cast to a list; the cast fails while the pager is
        // shown.
        return (SmsMessagesFragment) BrowseTest.shown(activity);
    }

    static SearchView searchView(MainActivity activity) {
        // Searches the whole window, toolbar included, and returns the first SearchView found. The
        // test fails if there is none.
        for (View v : TestSupport.descendants(activity.getWindow().getDecorView())) {
            if (v instanceof SearchView) return (SearchView) v;
        }
        throw new AssertionError("no search view");
    }

    /** Opens the page of the first message of "Love words" (category 1) from the tabs. */
    static View openFirstPage(MainActivity activity) {
        // The category list sits on the tabs' first page, and row 0 opens "Love words".
        RecyclerView categories = (RecyclerView) activity.findViewById(R.id.viewpager).findViewById(R.id.SmsCat);
        // rowTexts binds rows so getChildAt works. The passes let each fragment transaction finish
        // before the next lookup.
        TestSupport.rowTexts(categories, R.id.text1);
        categories.getChildAt(0).performClick();
        TestSupport.pass(300);
        TestSupport.rowTexts(list(activity).recyclerView, R.id.text1);
        list(activity).recyclerView.getChildAt(0).performClick();
        TestSupport.pass(200);
        // Pages are tagged with their index as a string, so "0" is the first message's page.
        return pager(activity).findViewWithTag("0");
    }

    /** A page's favourite control sets FAV; the favourites entry lists it with its category name. */
    @Test
    public void favouriteFromPageShowsInFavourites() throws Exception {
        MainActivity activity = TestSupport.startMain(null);
        View page = openFirstPage(activity);
        assertEquals("My heart is yours, today and always.", ((TextView) page.findViewById(R.id.newsText)).getText().toString());
        // No pass follows the favourite click; the favourites list loaded after the menu click
        // already contains the message.
        page.findViewById(R.id.favorite).performClick();

        shadowOf(activity).clickMenuItem(R.id.favorites);
        TestSupport.pass(10);
        assertEquals(1000, list(activity).position);
        // In favourites rows, text2 holds the category name.
        assertEquals(Collections.singletonList("My heart is yours, today and always."), TestSupport.rowTexts(list(activity).recyclerView, R.id.text1));
        assertEquals(Collections.singletonList("Love words"), TestSupport.rowTexts(list(activity).recyclerView, R.id.text2));
    }

    /** A search lists matches with the term highlighted; a new search reloads the same list at its top. */
    @Test
    public void searchListsAndReloadsInPlace() throws Exception {
        MainActivity activity = TestSupport.startMain(null);
        // Passing true for submit runs the search as a user submit.
        searchView(activity).setQuery("morning", true);
        TestSupport.pass(10);
        SmsMessagesFragment search = list(activity);
        assertEquals(1001, search.position);
        assertEquals(activity.getString(R.string.title_activity_searchable), ((TextView) search.getView().findViewById(R.id.textViewCat)).getText().toString());
        assertEquals(Collections.singletonList("Good morning! May your day be as bright as your smile."), TestSupport.rowTexts(search.recyclerView, R.id.text1));
        TextView row = (TextView) search.recyclerView.getChildAt(0).findViewById(R.id.text1);
        // Exactly one ForegroundColorSpan must cover the match, and the text in its range must be
        // "morning".
        ForegroundColorSpan[] spans = ((Spanned) row.getText()).getSpans(0, row.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("morning", row.getText().subSequence(((Spanned) row.getText()).getSpanStart(spans[0]), ((Spanned) row.getText()).getSpanEnd(spans[0])).toString());

        // A second search reuses the same fragment instance. "zzzz" matches nothing, so the
        // reloaded adapter is empty.
        searchView(activity).setQuery("zzzz", true);
        TestSupport.pass(10);
        assertSame(search, list(activity));
        assertEquals(0, search.adapter.getItemCount());
    }

    /** Search rules: spaces match anything between the words, and a quote is matched as text. */
    @Test
    public void searchSpacesAndQuotes() throws Exception {
        MainActivity activity = TestSupport.startMain(null);
        // The doubled quote in SQL stores Don't. Finding it by searching Don't shows the quote is
        // matched as a character.
        DatabaseManager.getInstance().openDatabase().execSQL("INSERT INTO MESSAGES (MSG_CAT,MESSAGE,AUTHER,objectId) VALUES (3,'Don''t forget me','Omar','q1')");
        DatabaseManager.getInstance().closeDatabase();
        // "Wake sun" finds a message that has other words between the two.
        searchView(activity).setQuery("Wake sun", true);
        TestSupport.pass(10);
        assertEquals(Collections.singletonList("Wake up, the sun is waiting for you."), TestSupport.rowTexts(list(activity).recyclerView, R.id.text1));
        searchView(activity).setQuery("Don't", true);
        TestSupport.pass(10);
        assertEquals(Collections.singletonList("Don't forget me"), TestSupport.rowTexts(list(activity).recyclerView, R.id.text1));
    }

    static ViewPager pager(MainActivity activity) {
        // Returns the pager inside the shown MessagePagerFragment; the cast fails while a list is
        // shown.
        return (ViewPager) ((MessagePagerFragment) BrowseTest.shown(activity)).getView().findViewById(R.id.pagerMsage);
    }

    /** A page's author control lists that author's messages; Back shows that page again. */
    @Test
    public void authorFromPage() throws Exception {
        MainActivity activity = TestSupport.startMain(null);
        openFirstPage(activity);
        pager(activity).setCurrentItem(1);
        TestSupport.pass(10);
        View page = pager(activity).findViewWithTag("1");
        assertEquals("Omar", ((TextView) page.findViewById(R.id.newsAuthor)).getText().toString());
        // Page 1 holds Omar's message, and the author control lists his five messages in the order
        // shown.
        page.findViewById(R.id.author).performClick();
        TestSupport.pass(10);
        assertEquals(1002, list(activity).position);
        assertEquals(Arrays.asList("Every moment with you is a gift.", "I count the hours until I see you again.",
                "A true friend is a treasure that time cannot take.", "Words are not enough to thank you.", "Happy holidays to you and your family."),
                TestSupport.rowTexts(list(activity).recyclerView, R.id.text1));

        // Back restores the pager on page 1, not on page 0 where it was first opened.
        activity.onBackPressed();
        TestSupport.pass(10);
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals("Every moment with you is a gift.", ((TextView) pager(activity).findViewWithTag("1").findViewById(R.id.newsText)).getText().toString());
    }

    /** On a fresh install, a post link sent to SHAREUS opens MainActivity on that message. */
    @Test
    public void linkOpensMessage() throws Exception {
        // The link is the postlink string followed by the message objectId.
        // ShareInTest.throughShareus delivers it as on a fresh install.
        String link = RuntimeEnvironment.getApplication().getString(R.string.postlink) + "msg0000004";
        MainActivity activity = ShareInTest.throughShareus(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The list opened from the link holds just that message and is visible.
        assertEquals(1004, list(activity).position);
        assertEquals(Collections.singletonList("The days are long when you are far away."), TestSupport.rowTexts(list(activity).recyclerView, R.id.text1));
        assertTrue(list(activity).isVisible());
    }
}
