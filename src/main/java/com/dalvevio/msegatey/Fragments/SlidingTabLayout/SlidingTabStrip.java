/*
 * Draws the tab decorations under a row of tab views that LinearLayout lays out: a thick indicator
 * under the selected tab, a thin border along the whole bottom edge, and a vertical divider after
 * every tab but the last. SlidingTabLayout calls setIndicatorPosition as the pager scrolls, and
 * that call stores a tab index plus a fraction toward the next tab and requests a redraw. onDraw
 * then slides the indicator, and blends its color, between the two tabs. Colors come from
 * customColorizer when it is non-null, otherwise from a default colorizer built from the theme's
 * foreground color.
 */
package com.dalvevio.msegatey.Fragments.SlidingTabLayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

final class SlidingTabStrip extends LinearLayout {

    private final SimpleTabColorizer defaultColorizer;

    private final int bottomBorderThickness;

    private final Paint bottomBorderPaint;

    private final int selectedIndicatorThickness;

    private final Paint indicatorPaint;

    private final float dividerHeight;

    private final Paint dividerPaint;

    private int selectedPosition;

    private float selectionOffset;

    private SlidingTabLayout.TabColorizer customColorizer;

    SlidingTabStrip(final Context context) {
        this(context, null);
    }

    private SlidingTabStrip(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this call the indicator, border and
        // dividers would never be painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;

        final TypedValue outValue = new TypedValue();
        // With resolveRefs true the attribute resolves to its final value, and data is then read
        // as a packed ARGB color.
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int themeForegroundColor = outValue.data;

        // Despite its name, this color is used for the bottom border paint below: the foreground
        // RGB with a fixed alpha of 0x26.
        final int selectedIndicatorColor =
        		withAlpha(themeForegroundColor, (byte) 0x26);

        this.defaultColorizer = new SimpleTabColorizer();
        // Single-entry arrays make the modulo lookups in SimpleTabColorizer return the same color
        // for every position.
        this.defaultColorizer.indicatorColors = new int[] {0xFFC51162};
        this.defaultColorizer.dividerColors = new int[] {
        		withAlpha(themeForegroundColor, (byte) 0x20)};

        // Dp values become pixels by multiplying by density and truncating: at density 1.5 this
        // gives 3 px here and 12 px for the 8 dp indicator.
        this.bottomBorderThickness = (int) (2.0F * density);
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(selectedIndicatorColor);

        this.selectedIndicatorThickness = (int) (8.0F * density);
        this.indicatorPaint = new Paint();

        // A fraction of the strip height, not pixels; onDraw clamps it to 0..1, so 0.5 gives
        // dividers half as tall as the strip, centered vertically.
        this.dividerHeight = 0.5F;
        this.dividerPaint = new Paint();
        // Truncation can give 0 on low-density screens, and Paint draws a stroke width of 0 as a
        // one-pixel hairline.
        this.dividerPaint.setStrokeWidth((int) (1.0F * density));
    }

    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(final int color, final byte alpha) {
        // Keeps the red, green and blue channels of color and replaces only its alpha.
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * While the strip has children, position must be a valid child index, because onDraw passes it
     * to getChildAt and reads the result without a null check.
     */
    final void setIndicatorPosition(final int position, final float positionOffset) {
        this.selectedPosition = position;
        this.selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        // Clamps the fraction before scaling: with dividerHeight 0.5 and a 48 px tall strip, each
        // divider is 24 px long.
        final int dividerHeightPx = (int) (Math.min(Math.max(0f, this.dividerHeight), 1.0F) * height);
        final SlidingTabLayout.TabColorizer tabColorizer = (this.customColorizer != null) ? this.customColorizer : this.defaultColorizer;

        // Thick colored underline below the current selection
        if (childCount > 0) {
            // Only runs when at least one tab exists, and relies on selectedPosition being in
            // range.
            final View selectedTitle = getChildAt(this.selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);

            // Interpolation happens only partway through a scroll and never from the last tab,
            // which has no next tab to move toward.
            if (this.selectionOffset > 0.0F && this.selectedPosition < (getChildCount() - 1)) {
                final int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if (color != nextColor) {
                    // The next tab's color gets weight selectionOffset: at offset 0.25 the
                    // indicator is 25% next color and 75% current color.
                    color = blendColors(nextColor, color, this.selectionOffset);
                }

                // Draw the selection partway between the tabs
                final View nextTitle = getChildAt(this.selectedPosition + 1);
                // Linear interpolation of both edges: if the current tab's left is 0, the next
                // tab's left is 200 and the offset is 0.25, then left becomes 50.
                left = (int) (this.selectionOffset * nextTitle.getLeft() +
                        (1.0F - this.selectionOffset) * left);
                right = (int) (this.selectionOffset * nextTitle.getRight() +
                        (1.0F - this.selectionOffset) * right);
            }

            this.indicatorPaint.setColor(color);

            // The indicator fills the bottom selectedIndicatorThickness pixels; the border drawn
            // next covers its lowest rows.
            canvas.drawRect(left, height - this.selectedIndicatorThickness, right,
                    height, this.indicatorPaint);
        }

        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - this.bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);

        // Vertical separators between the titles
        final int separatorTop = (height - dividerHeightPx) / 2;
        // Runs childCount - 1 times, so with zero or one tab no dividers are drawn; each divider
        // sits at its tab's right edge.
        for (int i = 0; i < childCount - 1; i++) {
            final View child = getChildAt(i);
            this.dividerPaint.setColor(tabColorizer.getDividerColor(i));
            canvas.drawLine(
            		child.getRight(),
            		separatorTop, 
            		child.getRight(), 
            		separatorTop + dividerHeightPx, 
            		this.dividerPaint);
        }
    }

    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     * 
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *            0.0 will return {@code color2}.
     */
    private static int blendColors(final int color1, final int color2, final float ratio) {
        // Each channel is mixed on its own: red 200 and red 100 at ratio 0.25 give 0.25*200 +
        // 0.75*100 = 125.
        final float inverseRatio = 1f - ratio;
        final float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        final float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        final float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        // Casts truncate toward zero, and Color.rgb yields a fully opaque color, so any alpha in
        // the inputs is dropped.
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * Cycles through its arrays by position modulo length; both arrays must be non-empty and
     * position non-negative.
     */
    private static final class SimpleTabColorizer implements SlidingTabLayout.TabColorizer {
        int[] indicatorColors;
        int[] dividerColors;

        @Override
        public final int getIndicatorColor(final int position) {
            return this.indicatorColors[position % this.indicatorColors.length];
        }

        @Override
        public final int getDividerColor(final int position) {
            return this.dividerColors[position % this.dividerColors.length];
        }
    }
}
