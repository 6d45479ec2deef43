/*
 * An item decoration that adds a fixed gap before every item except the first. The gap goes on top
 * in vertically scrolling LinearLayoutManager lists, GridLayoutManager included, and on the left
 * otherwise; other layout managers get no gap.
 */
package com.obmevio.android.widget.view;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The position check skips the first item and also NO_POSITION (-1), so no gap appears
        // before the list.
        if (parent.getChildLayoutPosition(view) > 0) {
            if (parent.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();

                // The scroll direction picks the side, so the gap always lies between consecutive
                // items.
                if (layoutManager.canScrollVertically())
                    outRect.top = spacing;
                else
                    outRect.left = spacing;
            }
        }
    }
}
