/*
 * Shows posts one per page in a swipeable pager, starting at a given index, with a category label
 * above. The list comes from the adapter kept by an earlier view of this fragment, or else from
 * DatabaseManager.posts, which the messages list fills before opening this screen. Arguments from
 * newInstance are read in onCreate, and onSaveInstanceState writes the current page back under
 * keys that onCreate reads on restore. Each selected page is marked read, and reaching the last
 * page appends the next batch from the database for category ids under 900. The activity's bottom
 * bar holds the banner ad, is hidden on ad pages, and the banner is resumed or paused with the
 * fragment.
 */
package com.dalvevio.msegatey.Fragments;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvevio.msegatey.PagerAdapter.PostListNews;
import com.dalvevio.msegatey.PagerAdapter.PostPagerAdapter;
import com.dalvevio.msegatey.R;
import com.dalvevio.msegatey.database.DatabaseManager;
import com.dalvevio.msegatey.ads.AdController;
import com.dalvevio.msegatey.database.utils.DatabaseUtils;

import java.util.ArrayList;

public final class MessagePagerFragment extends Fragment {
    /**
     * Index of the page to open; it is clamped to the list and is overwritten by the pager's
     * current item when the view is rebuilt.
     */
    private int position;
    private String category;
    private ViewPager viewPager;
    /**
     * Kept across view rebuilds so that a new view reuses its posts list, including batches
     * appended while paging.
     */
    private PostPagerAdapter pagerAdapter;
    private int categoryId;
    /**
     * Bar in the activity layout, not in this fragment's view; it is shown or hidden per page and
     * is where the banner ad is placed.
     */
    private LinearLayout bottomLayout;

    /**
     * The keys written here must match those read in onCreate; catId decides whether more posts
     * are paged in and is passed on to the adapter.
     */
    public static MessagePagerFragment newInstance(int position, String category, int catId) {
        MessagePagerFragment fragment = new MessagePagerFragment();
        Bundle args = new Bundle();
        args.putInt("SmsPosition1", position);
        args.putString("CAtogrey", category);
        args.putInt("catId", catId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the page index comes from the "postion" key written by onSaveInstanceState,
        // not from the original argument, so the user lands on the page last seen.
        if (savedInstanceState != null) {
            position = savedInstanceState.getInt("postion");
            category = savedInstanceState.getString("CAtogrey");
            categoryId = savedInstanceState.getInt("catId");
        } else {
            position = getArguments().getInt("SmsPosition1");
            category = getArguments().getString("CAtogrey");
            categoryId = getArguments().getInt("catId");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager_msges, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView categoryText = (TextView) view.findViewById(R.id.CatText);
        categoryText.setText(category);
        // A view made again (Back from a list opened on a page) keeps the page and list it showed.
        if (viewPager != null) position = viewPager.getCurrentItem();
        viewPager = (ViewPager) view.findViewById(R.id.pagerMsage);
        // The current adapter's list is preferred so that posts appended by paging survive the
        // rebuild; a null list leaves the pager empty and skips all setup below.
        final ArrayList<PostListNews> items = pagerAdapter != null ? pagerAdapter.posts : DatabaseManager.getInstance().posts;
        bottomLayout = (LinearLayout) MessagePagerFragment.this.getActivity().findViewById(R.id.LinearLayoutLayoutViewPager);
        if (items != null) {
            // The adapter is built again on the child fragment manager each time the view is made,
            // over the same list.
            pagerAdapter = new PostPagerAdapter(getChildFragmentManager(), items, categoryId);
            viewPager.setAdapter(pagerAdapter);

            // Set current item
            if (this.position >= items.size()) {
                this.position = items.size() - 1;
            } else if (this.position < 0) {
                this.position = 0;
            }
            viewPager.setCurrentItem(this.position);
            pagerAdapter.markAsRead(this.position);

            // Depth-style swipe: for example, at position 0.5 the incoming page has alpha 0.5,
            // scale 0.75 + 0.25 * 0.5 = 0.875 and translationX -width/2, and its button bar is
            // lifted by height/4.
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                private final float minScale = 0.75f;

                @Override
                @SuppressLint("NewApi")
                public final void transformPage(View page, float position) {
                    int width = page.getWidth();
                    int height = page.getHeight();
                    View fabView = page.findViewById(R.id.btombutnes);

                    if (position < -1) {
                        page.setAlpha(0);
                    } else if (position <= 0) {
                        page.setAlpha(1);
                        page.setTranslationX(0);
                        page.setScaleX(1);
                        page.setScaleY(1);

                        if (fabView != null) {
                            fabView.setTranslationX(width * position);
                            fabView.setTranslationY(0);
                            fabView.setScaleX(1);
                            fabView.setScaleY(1);
                        }
                        page.bringToFront();
                    } else if (position <= 1) {
                        page.setAlpha(1 - position);

                        if (fabView != null) {
                            fabView.setTranslationY(-height * position / 2);
                            fabView.setScaleX(1);
                            fabView.setScaleY(1);
                        }

                        page.setTranslationX(width * -position);
                        float scale = minScale + (1 - minScale) * (1 - Math.abs(position));
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                    } else {
                        page.setAlpha(0);
                    }
                }
            });
            // Add listener
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageSelected(int pos) {
                    // Load the next batch when the last page is reached
                    if (viewPager.getCurrentItem() == pagerAdapter.getCount() - 1 && categoryId < 900) {
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        ArrayList<PostListNews> items = DatabaseUtils.loadMessages(db, categoryId, pagerAdapter.posts.get(pos) == null ? null : pagerAdapter.posts.get(pos).objectId);
                        // The append and the notify run under the list's monitor, so other code
                        // synchronizing on the same list sees them as one step.
                        synchronized (pagerAdapter.posts) {
                            pagerAdapter.posts.addAll(items);
                            pagerAdapter.notifyDataSetChanged();
                        }
                        // The openDatabase above is matched by this closeDatabase.
                        DatabaseManager.getInstance().closeDatabase();
                    }
                    pagerAdapter.markAsRead(pos);
                    // Pages whose message is "Adview" hide the bottom bar, and any other page
                    // shows it again. This reads the list captured when the view was made, not the
                    // batch local declared above.
                    if (items.get(pos) != null && "Adview".equals(items.get(pos).message)) {
                        bottomLayout.setVisibility(View.GONE);
                    } else if (bottomLayout.getVisibility() != LinearLayout.VISIBLE) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public final void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                }

                @Override
                public final void onPageScrollStateChanged(int state) {
                }
            });
            // One second later, raises the page view tagged with the position as a string above
            // its neighbours; nothing happens if no view carries that tag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    View v = viewPager.findViewWithTag(position + "");
                    if (v != null) {
                        v.bringToFront();
                    }

                }
            }, 1000);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Skipped when no view was ever made, in which case a restore reads the missing key as 0.
        if (viewPager != null) {
            outState.putInt("postion", viewPager.getCurrentItem());
        }
        outState.putString("CAtogrey", category);
        outState.putInt("catId", categoryId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final void onPause() {
        // Pauses the banner only when ads are enabled and a banner exists, mirroring the resume in
        // onResume.
        if (!DatabaseManager.getInstance().ads.disabled) {
            AdController ad = DatabaseManager.getInstance().ads;
            if (!ad.disabled) {
                if (ad.adManager.bannerAd != null) {
                    ad.adManager.bannerAd.pause();
                }
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {

        // The banner is placed in the bottom bar before super.onResume, then resumed after it if
        // one exists.
        if (!DatabaseManager.getInstance().ads.disabled) {
            AdController ad = DatabaseManager.getInstance().ads;
            if (!ad.disabled) {
                ad.adManager.showBannerAd(bottomLayout);
            }
        }
        super.onResume();
        if (!DatabaseManager.getInstance().ads.disabled) {
            AdController ad = DatabaseManager.getInstance().ads;
            if (ad.disabled) {
                return;
            }
            if (ad.adManager.bannerAd != null) {
                ad.adManager.bannerAd.resume();
            }
        }
    }
}
