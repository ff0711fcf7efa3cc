/*
 * Measures a scrolling view's offset: with top set, how far the content is scrolled past its
 * start; otherwise, how much remains below the visible area. ScrollView uses exact positions.
 * ListView and RecyclerView estimate from the first or last visible child and take every item to
 * be as tall as that child. A null view, any other type, or a list without children or adapter
 * gives 0.
 */
package com.pridavo.light.view.widget.slidinguppanel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

public class ScrollOffsetHelper {
    public int getScrollOffset(View v, boolean top) {
        int offset = 0;
        if (v == null) {
            offset = 0;
        }
        // scroll view
        else if (v instanceof ScrollView) {
            if (top) {
                offset = v.getScrollY();
            } else {
                // Child bottom minus visible bottom: a 2000 px child in an 800 px view scrolled to
                // 900 leaves 2000 - 1700 = 300.
                offset = ((ScrollView) v).getChildAt(0).getBottom() - (((ScrollView) v).getHeight() + ((ScrollView) v).getScrollY());
            }
            // list view
        } else if (v instanceof ListView && ((ListView) v).getChildCount() > 0) {

            ListView list = (ListView) v;

            if (list.getAdapter() == null) {
                offset = 0;
            } else if (top) {
                View cellZero = list.getChildAt(0);
                int cellHeight = cellZero.getHeight();
                int firstVisiblePosition = list.getFirstVisiblePosition();
                // Items above the first visible one times its height, plus the part of it scrolled
                // off: position 3, 50 px tall, top at -20 gives 150 + 20 = 170.
                offset = (firstVisiblePosition * cellHeight) - cellZero.getTop();
            } else {
                View cellLast = list.getChildAt(list.getChildCount() - 1);
                int cellHeight = cellLast.getHeight();
                int lastVisiblePosition = list.getLastVisiblePosition();
                // Items below the last visible one, counted by the adapter: 20 items with the last
                // visible at 14 leave 5 × 50 = 250 px before the last child's overhang is added.
                int bottom_top = (list.getAdapter().getCount() - lastVisiblePosition - 1) * cellHeight;
                bottom_top += cellLast.getBottom();
                bottom_top -= list.getBottom();
                offset = bottom_top;
            }
            // recycler view
        } else if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0 ) {

            RecyclerView list = (RecyclerView) v;
            RecyclerView.LayoutManager manager = list.getLayoutManager();

            if (list.getAdapter() == null) {
                offset = 0;
            } else if (top) {
                View cellZero = list.getChildAt(0);
                int cellHeight = manager.getDecoratedMeasuredHeight(cellZero);
                int firstVisiblePosition = list.getChildLayoutPosition(cellZero);
                offset = (firstVisiblePosition * cellHeight) - manager.getDecoratedTop(cellZero);
            } else {
                View cellLast = list.getChildAt(list.getChildCount() - 1);
                int cellHeight = manager.getDecoratedMeasuredHeight(cellLast);
                int lastVisiblePosition = list.getChildLayoutPosition(cellLast);
                int bottom_top = (list.getAdapter().getItemCount() - lastVisiblePosition - 1) * cellHeight;
                bottom_top += manager.getDecoratedBottom(cellLast);
                bottom_top -= list.getBottom();
                offset = bottom_top;
            }
        }

        return offset;
    }
}
