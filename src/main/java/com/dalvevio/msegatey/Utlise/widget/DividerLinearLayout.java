/*
 * Draws LinearLayout dividers itself, reading the divider drawable, showDividers, dividerPadding
 * and measureWithLargestChild from XML and keeping them in its own fields. During measurement,
 * measureChildWithMargins writes the divider's thickness into the margin of each child that gets a
 * divider, so the layout leaves room for it. onDraw then paints each divider into that reserved
 * strip, with hasDividerAt as the single rule for where dividers go. When measureWithLargestChild
 * is set, onMeasure re-measures weighted children to the size of the largest child. Drawing only
 * happens while a drawable is set, since setDividerDrawable toggles setWillNotDraw.
 */
package com.dalvevio.msegatey.Utlise.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DividerLinearLayout extends LinearLayout {
    /**
     * Divider thickness in pixels, taken from the drawable's intrinsic size; 0 when there is no
     * drawable.
     */
    protected int dividerWidth;
    protected int dividerHeight;

    private Drawable dividerDrawable;
    /**
     * Selects the clipping path in the two draw helpers.
     */
    private boolean dividerIsColor;
    private int showDividers;
    private int dividerPadding;
    private boolean measureWithLargestChild;

    /**
     * Computed once when the class loads; API 11 is Honeycomb.
     */
    private static final boolean honeycombOrLater = Build.VERSION.SDK_INT >= 11;

    /**
     * Order matters: the constructor reads these by index, 0 divider, 1 measureWithLargestChild, 2
     * showDividers, 3 dividerPadding.
     */
    private static final int[] dividerAttrs = new int[]{
            android.R.attr.divider,
            android.R.attr.measureWithLargestChild,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding
    };

    public DividerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, dividerAttrs);
        // Goes through setDividerDrawable so the divider size and will-not-draw flag are set from
        // the start; missing attributes default to no dividers and zero padding.
        setDividerDrawable(a.getDrawable(0));
        showDividers = a.getInt(2, SHOW_DIVIDER_NONE);
        dividerPadding = a.getDimensionPixelSize(3, 0);
        measureWithLargestChild = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public int getShowDividers() {
        return showDividers;
    }

    @Override
    public void setShowDividers(int showDividers) {
        // A relayout is needed only when the value changes, because margins and drawing both
        // depend on showDividers.
        if (showDividers != this.showDividers) {
            requestLayout();
            invalidate();
        }
        this.showDividers = showDividers;
    }

    @Override
    public void setDividerDrawable(Drawable d) {
        // Setting the same drawable again returns early and avoids a needless relayout.
        if (d == dividerDrawable) {
            return;
        }
        dividerDrawable = d;
        dividerIsColor = d instanceof ColorDrawable;
        if (d != null) {
            dividerWidth = d.getIntrinsicWidth();
            dividerHeight = d.getIntrinsicHeight();
        } else {
            dividerWidth = 0;
            dividerHeight = 0;
        }
        // With no drawable the view skips onDraw entirely.
        setWillNotDraw(d == null);
        requestLayout();
    }



    @Override
    public int getDividerPadding() {
        return dividerPadding;
    }

    @Override
    public void setDividerPadding(int padding) {
        // Changes only the inset used by later draws; no invalidate is requested here.
        dividerPadding = padding;
    }

    @Override
    public int getDividerWidth() {
        return dividerWidth;
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        // Runs for each child as LinearLayout measures; the margin writes below happen before the
        // child is measured, so the divider's space is counted.
        final int index = indexOfChild(child);
        final int orientation = getOrientation();
        final LayoutParams params = (LayoutParams) child.getLayoutParams();
        if (hasDividerAt(index)) {
            if (orientation == VERTICAL) {
                // The margin is replaced, not added to, and stays in the child's LayoutParams
                // after layout.
                params.topMargin = dividerHeight;
            } else {
                params.leftMargin = dividerWidth;
            }
        }
        int count = getChildCount();
        // Only the last child gets the end divider's space, on its bottom or right side.
        if (index == count - 1 && hasDividerAt(count)) {
            if (orientation == VERTICAL) {
                params.bottomMargin = dividerHeight;
            } else {
                params.rightMargin = dividerWidth;
            }
        }
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                parentHeightMeasureSpec, heightUsed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dividerDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        if (getOrientation() == VERTICAL) {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    if (hasDividerAt(i)) {
                        final LayoutParams lp =
                                (LayoutParams) child.getLayoutParams();
                        // The divider sits in the top margin set during measurement, so it starts
                        // that many pixels above the child.
                        final int top = child.getTop() - lp.topMargin;
                        drawHorizontalDivider(canvas, top);
                    }
                }
            }
            // Index count asks about the end divider; with no children getChildAt(-1) is null and
            // the divider is placed dividerHeight above the bottom padding.
            if (hasDividerAt(count)) {
                final View child = getChildAt(count - 1);
                final int bottom;
                if (child == null) {
                    bottom = getHeight() - getPaddingBottom() - dividerHeight;
                } else {
                    // Drawn from the child's bottom edge, inside the bottom margin reserved for
                    // it.
                    bottom = child.getBottom();
                }
                drawHorizontalDivider(canvas, bottom);
            }
        } else {
            final int count = getChildCount();
            for (int i = 0; i < count; i++) {
                final View child = getChildAt(i);
                if (child != null && child.getVisibility() != GONE) {
                    if (hasDividerAt(i)) {
                        final LayoutParams lp =
                                (LayoutParams) child.getLayoutParams();
                        final int left = child.getLeft() - lp.leftMargin;
                        drawVerticalDivider(canvas, left);
                    }
                }
            }
            if (hasDividerAt(count)) {
                final View child = getChildAt(count - 1);
                final int right;
                if (child == null) {
                    right = getWidth() - getPaddingRight() - dividerWidth;
                } else {
                    right = child.getRight();
                }
                drawVerticalDivider(canvas, right);
            }
        }
        super.onDraw(canvas);
    }

    private void drawHorizontalDivider(Canvas c, int top) {
        // The divider spans the width inside the padding, inset by dividerPadding at both ends,
        // and is dividerHeight tall starting at top.
        if (dividerIsColor && !honeycombOrLater) {
            // Below API 11 a color divider is clipped to its area instead of given bounds.
            c.save();
            c.clipRect(getPaddingLeft() + dividerPadding, top,
                    getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            dividerDrawable.draw(c);
            c.restore();
        } else {
            dividerDrawable.setBounds(getPaddingLeft() + dividerPadding, top,
                    getWidth() - getPaddingRight() - dividerPadding, top + dividerHeight);
            dividerDrawable.draw(c);
        }
    }

    private void drawVerticalDivider(Canvas c, int left) {
        // Same as the horizontal case with axes swapped: dividerWidth wide, spanning the height
        // inside the padding and dividerPadding.
        if (dividerIsColor && !honeycombOrLater) {
            // Below API 11 a color divider is clipped to its area instead of given bounds.
            c.save();
            c.clipRect(left, getPaddingTop() + dividerPadding,
                    left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            dividerDrawable.draw(c);
            c.restore();
        } else {
            dividerDrawable.setBounds(left, getPaddingTop() + dividerPadding,
                    left + dividerWidth, getHeight() - getPaddingBottom() - dividerPadding);
            dividerDrawable.draw(c);
        }
    }

    /**
     * Determines whether a divider should be drawn at the specified position.
     * It accounts for hidden views (visibility = GONE).
     *
     * @param childIndex The child index to check the divider for.
     * @return True if a divider goes before the given child, or after the last child.
     */
    private boolean hasDividerAt(int childIndex) {
        boolean hasDivider = false;
        if (childIndex == 0) {
            if ((showDividers & SHOW_DIVIDER_BEGINNING) != 0) {
                hasDivider = true;
            }
        } else if (childIndex == getChildCount()) {
            if ((showDividers & SHOW_DIVIDER_END) != 0) {
                hasDivider = true;
            }
        } else {
            if ((showDividers & SHOW_DIVIDER_MIDDLE) != 0) {
                // A middle divider needs at least one earlier child that is not GONE; for children
                // [GONE, A, B], index 1 gets none and index 2 gets one. The child at childIndex
                // itself is not checked.
                for (int i = childIndex - 1; i >= 0; i--) {
                    if (getChildAt(i).getVisibility() != GONE) {
                        hasDivider = true;
                        break;
                    }
                }
            }
        }
        return hasDivider;
    }

    @Override
    public boolean isMeasureWithLargestChildEnabled() {
        return measureWithLargestChild;
    }

    @Override
    public void setMeasureWithLargestChildEnabled(boolean enabled) {
        measureWithLargestChild = enabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measureWithLargestChild) {
            return;
        }
        int childWidth = 0;
        int childHeight = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        final int count = getChildCount();
        switch (getOrientation()) {
            case HORIZONTAL:
                for (int i = 0; i < count; i++) {
                    // The maximum covers every child, GONE ones included.
                    maxWidth = Math.max(getChildAt(i).getMeasuredWidth(), maxWidth);
                }
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child != null && child.getVisibility() != GONE) {
                        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (lp.weight > 0) {
                            // Weighted visible children are re-measured to exactly the largest
                            // width, keeping their measured height; unweighted ones keep their own
                            // width.
                            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
                            childWidth += maxWidth;
                        } else {
                            childWidth += child.getMeasuredWidth();
                        }
                        // Margins include any divider space set in measureChildWithMargins.
                        // Example: widths 40 (weight 1), 60 and 30 (weight 1), no margins, padding
                        // 10 per side give 60+60+60+20 = 200.
                        childWidth += lp.leftMargin + lp.rightMargin;
                    }
                }
                childWidth += getPaddingLeft() + getPaddingRight();
                // Only the width along the orientation is replaced; the height from
                // super.onMeasure is kept.
                setMeasuredDimension(childWidth, getMeasuredHeight());
                break;
            case VERTICAL:
                for (int i = 0; i < count; i++) {
                    // Same as the horizontal case along the height: largest measured height over
                    // every child, GONE ones included.
                    maxHeight = Math.max(getChildAt(i).getMeasuredHeight(), maxHeight);
                }
                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child != null && child.getVisibility() != GONE) {
                        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
                        if (lp.weight > 0) {
                            child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
                            childHeight += maxHeight;
                        } else {
                            childHeight += child.getMeasuredHeight();
                        }
                        childHeight += lp.topMargin + lp.bottomMargin;
                    }
                }
                childHeight += getPaddingTop() + getPaddingBottom();
                // Height is replaced with the summed total; width stays as first measured.
                setMeasuredDimension(getMeasuredWidth(), childHeight);
        }
    }
}
