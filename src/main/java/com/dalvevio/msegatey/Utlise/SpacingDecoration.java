/*
 * Adds spacing around RecyclerView items: half on each side, a full gap below, and a top gap only
 * for the first adapter item so vertical gaps never double. With spacing 16 each item gets 8 left,
 * 8 right and 16 bottom; 15 gives 7 per side.
 */
package com.dalvevio.msegatey.Utlise;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing / 2;
        outRect.right = spacing / 2;
        outRect.bottom = spacing;

        if (parent.getChildAdapterPosition(view) == 0)
            outRect.top = spacing;
    }
}
