/*
 * Gives a ViewPager one SmsCategoryFragment per entry of the MainTabs string array, and those
 * strings also serve as the page titles for the tab strip. Each fragment it builds is recorded in
 * the public fragments map under its position, so callers can reach the live page for a tab.
 * destroyItem removes the fragment in a transaction and drops its map entry.
 */
package com.dalvevio.msegatey.PagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvevio.msegatey.Fragments.AdFragment;
import com.dalvevio.msegatey.Fragments.SmsCategoryFragment;
import com.dalvevio.msegatey.R;

import java.util.HashMap;
import java.util.Map;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] tabTitles;

    /**
     * Maps page position to the fragment built for it. Entries are put in getItem and removed in
     * destroyItem.
     */
    public final Map<Integer, SmsCategoryFragment> fragments = new HashMap<Integer, SmsCategoryFragment>();
    
	public TabPagerAdapter(final FragmentManager fm, final Context context) {
		super(fm);
		// The page count and the titles both come from this array, so they always match.
		this.tabTitles = context.getResources().getStringArray(R.array.MainTabs);
	}

	@Override
	public final Fragment getItem(final int pos) {
        final SmsCategoryFragment fragment = SmsCategoryFragment.newInstance(pos);
        // Replaces any earlier entry for the same position with the newly built fragment.
        fragments.put(pos, fragment);
        return fragment;
	}

	@Override
	public final int getCount() {
		return this.tabTitles.length;
	}

	@Override
	public final void destroyItem(final ViewGroup container, final int position, final Object object) {
		super.destroyItem(container, position, object);

		if (position <= getCount() && !(object instanceof AdFragment)) {
        	FragmentTransaction trans = ((Fragment) object).getFragmentManager().beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
            
            fragments.remove(position);
        }
	}

	@Override
	public final CharSequence getPageTitle(final int pos) {
		// pos must be a valid index into the titles array, as it is for every page this adapter
		// reports.
		return this.tabTitles[pos];
	}

}
