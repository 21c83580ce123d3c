/*
 * An item decoration that adds a fixed bottom gap to every row.
 */
package br.com.welvilio.intoyou.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space in pixels below each item of a list.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only bottom is set, so the last item also gets the gap, and the other sides keep the
        // zero that RecyclerView passes in.
        outRect.bottom = spacing;
    }
}
