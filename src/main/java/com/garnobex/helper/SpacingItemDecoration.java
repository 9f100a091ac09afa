/*
 * Gives every RecyclerView item the same offsets on each side, taken in dp and converted to pixels
 * once in the constructor; onDraw also paints a divider below each visible child, but only while
 * the divider field is non-null.
 */
package com.garnobex.helper;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Rect spacing;
    private Drawable divider;

    public SpacingItemDecoration(int left, int top, int right, int bottom) {
        spacing = new Rect(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom));
    }

    private static int dpToPx(int dp) {
        // Uses the system display density and truncates: 8 dp at density 2.0 gives 16 px, 3 dp at
        // 1.5 gives 4 px.
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = spacing.left;
        outRect.right = spacing.right;
        outRect.bottom = spacing.bottom;
        outRect.top = spacing.top;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        if (divider == null) return;

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            // The divider starts under the child's bottom margin and spans the parent's width
            // inside its padding.
            final int top = child.getBottom() + ((RecyclerView.LayoutParams)child.getLayoutParams()).bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
