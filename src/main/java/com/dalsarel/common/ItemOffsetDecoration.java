/*
 * Converts a dimension resource to pixels once, then gives every item that many pixels on all four
 * sides, so two neighbouring items end up twice the offset apart.
 */
package com.dalsarel.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the same gap around every item of a grid.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private int mItemOffset;

    public ItemOffsetDecoration(Context context, @DimenRes int itemOffsetId) {
        mItemOffset = context.getResources().getDimensionPixelSize(itemOffsetId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the base class put in outRect, so each side gets exactly the offset.
        outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
    }
}
