/*
 * Draws a divider after each row or column of a RecyclerView and reserves the same thickness in
 * each item's offsets, so the line never covers content. The constructor resolves the drawable and
 * its thickness once. getItemOffsets makes room at the bottom or right edge, and onDraw paints the
 * line into that room, adding the child's translation so the line moves with animated rows.
 */
package com.h916904335.mvh.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Line between list rows, drawn with the theme's listDivider. Orientation 1 (vertical list) draws
 * a horizontal line under each row; 0 draws a vertical line right of each column.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private Drawable divider;
    private int orientation;
    private int size;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        // Reads the theme's listDivider. The TypedArray must be recycled after use, and a theme
        // without the attribute yields null, hence the grey fallback.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        if (divider == null) {
            divider = new ColorDrawable(0xffe5e5e5);
        }
        // Thickness is measured along the list's axis: height for a vertical list, width
        // otherwise. For example, a 2 px high drawable gives size 2 in a vertical list.
        size = orientation == VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A plain colour has no intrinsic size: one pixel then.
        if (size <= 0) {
            size = 1;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // Starts the line just below the child's bottom margin, so it fills the space
                // getItemOffsets reserved; it spans the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(),
                        left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
