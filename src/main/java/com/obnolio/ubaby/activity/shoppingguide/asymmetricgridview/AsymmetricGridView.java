/*
 * Keeps the click listeners itself instead of giving them to ListView; the adapter's cell views
 * call fireOnItemClick and fireOnItemLongClick. Column width is derived in onSizeChanged from the
 * view width, padding and column gaps, and the adapter is told to redraw when it changes. Column
 * count and spacing are plain settings that the adapter reads.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obnolio.libcore.util.MiscUtils;

/**
 * A ListView whose rows are built by AsymmetricGridAdapter from items of several columns or rows.
 * Item clicks come from the row's cells, with the wrapped adapter's position.
 */
public class AsymmetricGridView extends ListView implements AsymmetricView {
    private int requestedColumnCount = 2;
    private int requestedHorizontalSpacing;
    private int columnWidth;
    private boolean allowReordering;
    private boolean debugging;
    private AsymmetricGridAdapter gridAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public AsymmetricGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default gap between columns is 5dp.
        requestedHorizontalSpacing = MiscUtils.dpToPx(5.0f);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any other adapter throws, since the grid keeps the cast reference to rebuild rows.
        if (!(adapter instanceof AsymmetricGridAdapter)) {
            throw new UnsupportedOperationException("Adapter must be an instance of AsymmetricGridAdapter");
        }
        gridAdapter = (AsymmetricGridAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // Not passed to super, so ListView's own row clicks reach no listener; only cell clicks
        // do.
        onItemClickListener = listener;
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /**
     * Neither this nor the spacing setter repacks rows or recomputes the column width; they take
     * effect at the next recalculation or size change.
     */
    public void setRequestedColumnCount(int requestedColumnCount) {
        this.requestedColumnCount = requestedColumnCount;
    }

    public void setRequestedHorizontalSpacing(int spacing) {
        this.requestedHorizontalSpacing = spacing;
    }

    public void setAllowReordering(boolean allowReordering) {
        this.allowReordering = allowReordering;
        // Reordering changes how rows are packed, so rows are rebuilt at once.
        if (gridAdapter != null) {
            gridAdapter.recalculateItemsPerRow();
        }
    }

    public void setDebugging(boolean debugging) {
        this.debugging = debugging;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With w = 720, no padding, spacing 10 and 2 columns: (720 - 10) / 2 = 355 per column.
        int available = w - getPaddingLeft() - getPaddingRight() - requestedHorizontalSpacing * (requestedColumnCount - 1);
        int width = Math.max(available / requestedColumnCount, 0);
        // Only a redraw is needed: widths are read in getView and rows are not repacked.
        if (width != columnWidth) {
            columnWidth = width;
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getColumnWidth() {
        return columnWidth;
    }

    @Override
    public boolean isDebugging() {
        return debugging;
    }

    @Override
    public int getNumColumns() {
        return requestedColumnCount;
    }

    @Override
    public int getRequestedHorizontalSpacing() {
        return requestedHorizontalSpacing;
    }

    @Override
    public boolean isAllowReordering() {
        return allowReordering;
    }

    @Override
    public void fireOnItemClick(int pWhichItemPosition, View pWhichItemView) {
        if (onItemClickListener != null) {
            // The id passed is the cell view's id, not an adapter item id.
            onItemClickListener.onItemClick(this, pWhichItemView, pWhichItemPosition, pWhichItemView.getId());
        }
    }

    @Override
    public boolean fireOnItemLongClick(int pWhichItemPosition, View view) {
        // False without a listener, so the long press is not consumed.
        return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(this, view, pWhichItemPosition, view.getId());
    }
}
