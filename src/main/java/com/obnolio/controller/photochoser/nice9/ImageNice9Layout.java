/*
 * setImageUrls rebuilds the child ImageViews, capped at nine, and picks the column count.
 * onMeasure sizes every child as the same square cell from the available width, and onLayout
 * places the children row by row. columns is shared state: setImageUrls sets it, and measure and
 * layout both read it.
 */
package com.obnolio.controller.photochoser.nice9;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obnolio.controller.utils.glide.GlideImageLoader;

import java.util.List;

/**
 * Up to nine images in square cells: one image fills the width, two or four sit two to a row, any
 * other count three to a row. A tap on an image hands its index to the ItemDelegate.
 */
public class ImageNice9Layout extends ViewGroup {

    public interface ItemDelegate {
        void onItemClick(int index);
    }

    /**
     * URLs after the ninth are dropped.
     */
    private static final int MAX_COUNT = 9;
    private int spacing;
    private int columns = 3;
    private ItemDelegate itemDelegate;

    public ImageNice9Layout(Context context) {
        this(context, null);
    }

    public ImageNice9Layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp converted to pixels; at density 3 this gives 12px between cells.
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setItemDelegate(ItemDelegate delegate) {
        this.itemDelegate = delegate;
    }

    public void setImageUrls(List<String> urls) {
        removeAllViews();
        // A null list counts as empty and just clears the children.
        int count = urls == null ? 0 : Math.min(urls.size(), MAX_COUNT);
        // Worked through: count 1 gives 1 column, 2 or 4 give 2, and 3, 5 to 9, or 0 give 3.
        columns = count == 1 ? 1 : (count == 2 || count == 4) ? 2 : 3;
        for (int i = 0; i < count; i++) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A final copy of i is captured, so each listener reports its own position.
            final int index = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemDelegate != null) {
                        itemDelegate.onItemClick(index);
                    }
                }
            });
            addView(image);
            // Each image is loaded after its view is added, using the shared default options.
            GlideImageLoader.load(image, urls.get(i), GlideImageLoader.defaultOptions, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever the spec's mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        // Example: width 1080, no padding, spacing 12, 3 columns gives (1080 - 24) / 3 = 352.
        int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (columns - 1)) / columns;
        // Ceiling division: 5 images in 3 columns gives (5 + 2) / 3 = 2 rows.
        int rows = (count + columns - 1) / columns;
        // Clamped at 0 so a width narrower than padding plus gaps does not produce a negative
        // size.
        int cellSpec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        // Example: 2 rows of 352 with a 12px gap give 716, before vertical padding.
        int height = rows == 0 ? 0 : rows * cell + spacing * (rows - 1);
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The cell is read back from the measured width, so layout matches onMeasure.
            int cell = child.getMeasuredWidth();
            // The column is i % columns and the row is i / columns. Example: i = 4 with 3 columns
            // lands at column 1, row 1, so left is padding plus 364.
            int left = getPaddingLeft() + (i % columns) * (cell + spacing);
            int top = getPaddingTop() + (i / columns) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
