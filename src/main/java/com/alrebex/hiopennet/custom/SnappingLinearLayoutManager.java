/*
 * Replaces the default smooth scroll with a LinearSmoothScroller. It keeps the standard scroll
 * behaviour but ends with the target item's leading edge at the list's start.
 */
package com.alrebex.hiopennet.custom;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/** A LinearLayoutManager whose smooth scroll stops with the target item at the start of the list. */
public class SnappingLinearLayoutManager extends LinearLayoutManager {

    public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The direction toward the target comes from the layout manager itself, which
                // accounts for orientation and reverseLayout.
                return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // Snap to start on both axes, so the item lands at the top or left edge rather
                // than stopping as soon as it becomes visible.
                return SNAP_TO_START;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
