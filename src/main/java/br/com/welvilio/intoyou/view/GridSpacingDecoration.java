/*
 * An item decoration that gives every grid cell the same inset on all four sides.
 */
package br.com.welvilio.intoyou.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space in pixels between grid cells: half of it on each side of every cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Uses integer division: spacing 8 gives 4 on each side, so neighbours end up 8 apart,
        // while an odd 7 gives 3 each, 6 apart. The outer edges also get the half.
        outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
    }
}
