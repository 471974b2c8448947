package com.dalvevio.msegatey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevio.msegatey.Fragments.SlidingTabLayout.SlidingTabLayout;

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

    /** J1: a fresh install copies Message.db, then shows one tab a MainTabs title and the first tab's subcategories. */
    @Test
    public void freshInstallShowsTabsAndSubcategories() throws Exception {
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("Message.db").exists());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        TestSupport.waitFor(() -> pager.getAdapter() != null && pager.findViewById(R.id.SmsCat) != null, 10000);

        ViewGroup strip = (ViewGroup) ((SlidingTabLayout) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        assertEquals(Arrays.asList(activity.getResources().getStringArray(R.array.MainTabs)), titles);

        RecyclerView list = (RecyclerView) pager.getChildAt(0).findViewById(R.id.SmsCat);
        assertEquals(Arrays.asList("Love words", "Missing you", "Good morning"), TestSupport.rowTexts(list, R.id.text1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.imageNew).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.imageNew).getVisibility());
    }
}
