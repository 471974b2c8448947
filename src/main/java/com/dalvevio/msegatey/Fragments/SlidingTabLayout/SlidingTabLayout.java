package com.dalvevio.msegatey.Fragments.SlidingTabLayout;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then call
 * {@link #setViewPager(ViewPager)} to bind them together.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Allows complete control over the colors drawn in the tab layout.
     */
    public interface TabColorizer {

        /**
         * @return return the color of the indicator used when {@code position} is selected.
         */
        int getIndicatorColor(int position);

        /**
         * @return return the color of the divider drawn to the right of {@code position}.
         */
        int getDividerColor(int position);

    }

    // Custom tab layout and the id of its title view; 0 means the default tab view is used.
    private int tabLayoutResId;

    private int tabTitleResId;
    private final SlidingTabStrip tabStrip;
    /**
     * Tabs scroll to this many pixels (24dp) from the left edge, so part of the previous tab stays
     * visible. For example, at density 2.0 this is 48 px.
     */
    private final int tabScrollOffset;

    /**
     * Our ViewPager, it's OK to be null here.
     */
    private ViewPager viewPager;

    /**
     * Listener that page events are forwarded to, it's OK to be null here.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * A TabClickListener is registered for each tab so that we can select the tab above the
     * clicked view.
     */
    private final class TabClickListener implements View.OnClickListener {
        @Override
        public final void onClick(final View v) {
            // The child index equals the page index because setViewPager adds exactly one tab per
            // page, in adapter order.
            for (int i = 0; i < SlidingTabLayout.this.tabStrip.getChildCount(); i++) {
                if (v == SlidingTabLayout.this.tabStrip.getChildAt(i)) {
                    SlidingTabLayout.this.viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    /**
     * A {@link ViewPager.OnPageChangeListener} that keeps the {@link SlidingTabLayout} in
     * sync when the ViewPager scrolls.
     */
    private final class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public final void onPageScrolled(
                final int position, final float positionOffset, final int positionOffsetPixels) {
            final int tabCount = tabStrip.getChildCount();
            // Positions outside the built tabs are ignored, as when there are no tabs yet. Such
            // calls are also not forwarded to pageChangeListener.
            if (!(tabCount == 0 || position < 0 || position >= tabCount)) {
                // Update the indicator position on the strip
                tabStrip.setIndicatorPosition(position, positionOffset);

                final View selectedTitle = tabStrip.getChildAt(position);
                // This is the part of the current tab's width already swiped, so the strip scrolls
                // in step with the pager. For example, an offset of 0.25 on a 200 px tab gives 50
                // px.
                final int extraOffset =
                        (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
                scrollToTab(position, extraOffset);

                if (SlidingTabLayout.this.pageChangeListener != null) {
                    SlidingTabLayout.this.pageChangeListener.onPageScrolled(
                            position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public final void onPageScrollStateChanged(final int state) {
            // The stored state decides whether onPageSelected below repositions the indicator.
            this.scrollState = state;

            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public final void onPageSelected(final int position) {
            // While a scroll is running, onPageScrolled already moves the indicator. Snapping here
            // only when idle avoids a jump to the end position mid-swipe.
            if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.setIndicatorPosition(position, 0f);
                scrollToTab(position, 0);
            }

            if (SlidingTabLayout.this.pageChangeListener != null) {
                SlidingTabLayout.this.pageChangeListener.onPageSelected(position);
            }
        }
    }

    public SlidingTabLayout(final Context context) {
        this(context, null);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        this.tabScrollOffset = (int) (24.0F * getResources().getDisplayMetrics().density);
        this.tabStrip = new SlidingTabStrip(context);
        // MATCH_PARENT together with setFillViewport lets the strip stretch to the full width when
        // all tabs are narrower than this view.
        addView(this.tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Old tabs are dropped so that child indices keep matching page indices after rebinding.
        this.tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
            final PagerAdapter adapter = this.viewPager.getAdapter();
            final TabClickListener tabClickListener = new TabClickListener();

            // This builds one tab view per page, in page order. TabClickListener and scrollToTab
            // rely on that index mapping.
            for (int i = 0; i < adapter.getCount(); i++) {
                View tabView = null;
                TextView tabTitleView = null;

                if (this.tabLayoutResId != 0) {
                    // If there is a custom tab view layout id set, try and inflate it
                    tabView = LayoutInflater.from(getContext()).inflate(
                            this.tabLayoutResId, this.tabStrip, false);
                    // If the layout has no view with tabTitleResId, this is null. The title is
                    // then set only if the inflated root is itself a TextView.
                    tabTitleView = (TextView) tabView.findViewById(this.tabTitleResId);
                }

                if (tabView == null) {
                    tabView = createDefaultTabView(getContext());
                }

                if (tabTitleView == null && TextView.class.isInstance(tabView)) {
                    tabTitleView = (TextView) tabView;
                }

                if (tabTitleView != null) {
                    tabTitleView.setText(adapter.getPageTitle(i));
                }

                // One listener is shared by all tabs; it finds the page by looking up the clicked
                // view's index.
                tabView.setOnClickListener(tabClickListener);
                this.tabStrip.addView(tabView);
            }
        }
    }

    private TextView createDefaultTabView(final Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, android.R.color.black));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // If we're running on Honeycomb or newer, then we can use the Theme's
            // selectableItemBackground to ensure that the View has a pressed state
            final TypedValue outValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground,
                    outValue, true);
            textView.setBackgroundResource(outValue.resourceId);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
            textView.setAllCaps(true);
        }

        // 16dp padding on every side; at density 1.5 that is 24 px.
        final int padding = (int) (16.0F * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);

        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (this.viewPager != null) {
            // Scrolls so the current page's tab is visible once attached. The indicator position
            // is not changed here.
            scrollToTab(this.viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so that the tab's left edge plus positionOffset lands tabScrollOffset from the
     * viewport's left edge. For example, left 300, offset 50 and tabScrollOffset 48 give
     * scrollTo(302).
     */
    private void scrollToTab(final int tabIndex, final int positionOffset) {
        final int tabStripChildCount = this.tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        final View selectedChild = this.tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to its own left edge, with no offset subtracted.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= this.tabScrollOffset;
            }

            scrollTo(targetScrollX, 0);
        }
    }
}
