/*
 * Reserves a gap of height pixels below each row in getItemOffsets, then paints that same gap in
 * onDraw, with the drawable if one was set and otherwise with a rectangle in the paint colour.
 * Both steps skip the last adapter position and any view with no adapter position, so they always
 * agree on which rows get a line. Builder collects the colour, the drawable resource and the
 * height, and build resolves them once.
 */
package com.obnolio.controller.pulltorecycer.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of the given colour (or drawable) and height under every row of a vertical list but the
 * last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;
    private final Drawable drawable;

    private ListDividerDecoration(Builder builder) {
        paint.setColor(builder.color);
        height = builder.height;
        // Resource 0 means no drawable; any other resource is loaded once here and reused for
        // every row.
        drawable = builder.drawableRes == 0 ? null : ContextCompat.getDrawable(builder.context, builder.drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Example: with 5 items, positions 0 to 3 get a bottom offset and position 4 gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the list's inner width, between its left and right padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            // The gap from getItemOffsets begins below the child's bottom margin, so the line
            // starts there too.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            if (drawable != null) {
                drawable.setBounds(left, top, right, top + height);
                drawable.draw(c);
            } else {
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }

    public static class Builder {
        private final Context context;
        private int color = 0xFFEEEEEE;
        private int height = 1;
        private int drawableRes;

        public Builder(Context context) {
            this.context = context;
            // The default height is the display density truncated to whole pixels, at least 1: a
            // density of 2.75 gives 2, and a density of 0.75 gives 1.
            height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Draws this drawable instead of the colour.
         */
        public Builder setDrawable(int drawableRes) {
            this.drawableRes = drawableRes;
            return this;
        }

        /**
         * Line height in px.
         */
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public ListDividerDecoration build() {
            return new ListDividerDecoration(this);
        }
    }
}
