/*
 * Reserves space below each row in getItemOffsets, then paints a filled rectangle into that space
 * in onDraw. The rectangle spans the list's width inside its left and right padding.
 */
package com.quavito.conference.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a one-dp line under every row of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    Paint paint;
    int height;

    public DividerDecoration(Context ctx) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#0ea2c4"));
        // Density turns one dp into pixels, cut to an int, and Math.max keeps at least 1 px:
        // density 0.75 gives 1, and 2.625 gives 2.
        height = Math.max(1, (int) ctx.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset equals the drawn height, so rows never overlap the line.
        outRect.set(0, 0, 0, height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding translationY makes the line follow a row while it is animated.
            int top = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
