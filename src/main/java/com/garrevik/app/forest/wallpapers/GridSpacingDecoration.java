/*
 * Converts a dp spacing to pixels once and gives every cell the same half spacing on all four
 * sides. Neighbouring cells end up a full spacing apart, and the grid's outer edge gets half.
 */
package com.garrevik.app.forest.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts the given number of dp between the cells of a grid: half of it on each side of a cell.
 */
final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    GridSpacingDecoration(Context context, float spacingDp) {
        float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp,
                context.getResources().getDisplayMetrics());
        // The value is rounded once; for example, 5dp at density 2 is 10px, so each side gets 5px.
        halfSpacing = Math.round(spacing / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
