/*
 * Draws a solid divider after each item of a linear RecyclerView: getItemOffsets reserves
 * dividerSize pixels below each child (vertical) or to its right (horizontal), and onDraw paints a
 * rectangle with the shared paint into that gap. Any orientation other than VERTICAL is treated as
 * horizontal.
 */
package com.lorlenix.sdk.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import android.wanyugame.v7.widget.LinearLayoutManager;
import android.wanyugame.v7.widget.RecyclerView;

/**
 * 列表分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Defaults to 1 pixel; item offsets are read during layout, so a new size shows after the next
     * layout pass.
     */
    private int dividerSize = 1;

    public DividerDecoration(int orientation) {
        this.orientation = orientation;
    }

    public void setDividerSize(int size) {
        dividerSize = size;
    }

    public void setDividerColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Includes the last child, so a divider also follows the final item; each rectangle spans
        // the parent's width or height inside its padding.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                c.drawRect(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + dividerSize, paint);
            } else {
                c.drawRect(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + dividerSize, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
