/*
 * Wraps a ListAdapter whose items must all be AsymmetricItems and shows rows, not items, to the
 * ListView. Whenever the wrapped data changes, recalculateItemsPerRow packs the remaining items
 * into RowInfo blocks taken from the front of the list. getView then turns a RowInfo into a
 * horizontal LinearLayout of vertical column layouts, asking the wrapped adapter for each cell
 * view, with sizes read from the AsymmetricView at bind time.
 */
package com.obnolio.ubaby.activity.shoppingguide.asymmetricgridview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the wrapped adapter's AsymmetricItems into rows of the grid's column count. A row is as
 * high as its tallest item; within it, items fill each column from the top before the next column,
 * so with a two-row item first, the following items go down the columns beside it.
 */
public class AsymmetricGridAdapter extends BaseAdapter {
    private final AsymmetricView listView;
    private final ListAdapter wrappedAdapter;
    private final LinearLayoutPoolObjectFactory layoutFactory;
    /**
     * Rebuilt from scratch on each recalculation; an index here is both the ListView position and
     * the item id.
     */
    private final List<RowInfo> rows = new ArrayList<RowInfo>();

    public AsymmetricGridAdapter(Context context, AsymmetricGridView listView, ListAdapter adapter) {
        this.listView = listView;
        this.wrappedAdapter = adapter;
        this.layoutFactory = new LinearLayoutPoolObjectFactory(context);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                recalculateItemsPerRow();
            }

            @Override
            public void onInvalidated() {
                recalculateItemsPerRow();
            }
        });
        recalculateItemsPerRow();
    }

    public void recalculateItemsPerRow() {
        rows.clear();
        List<RowItem> itemsToAdd = new ArrayList<RowItem>();
        for (int i = 0; i < wrappedAdapter.getCount(); i++) {
            // Throws ClassCastException if the wrapped adapter returns anything that is not an
            // AsymmetricItem.
            itemsToAdd.add(new RowItem(i, (AsymmetricItem) wrappedAdapter.getItem(i)));
        }
        while (!itemsToAdd.isEmpty()) {
            RowInfo row = calculateItemsForRow(itemsToAdd);
            if (row.items.isEmpty()) {
                // An item wider than the grid never fits.
                break;
            }
            // RowItem has no equals, so removeAll drops exactly the objects placed in this row and
            // the rest keep their order.
            itemsToAdd.removeAll(row.items);
            rows.add(row);
        }
        notifyDataSetChanged();
    }

    /**
     * Packs items in list order into a block of columns × rowHeight cells, by area only. With 2
     * columns and items 1x1, 1x2 (two rows high), 1x1: item 0 takes 1 of 2 cells; item 1 is
     * taller, so the scan restarts with height 2 and 4 cells; then items 0, 1 and 2 take 1, 2 and
     * 1 cells, leaving 0.
     */
    private RowInfo calculateItemsForRow(List<RowItem> items) {
        int columns = listView.getNumColumns();
        List<RowItem> itemsThatFit = new ArrayList<RowItem>();
        int currentItem = 0;
        int rowHeight = 1;
        int areaLeft = columns;
        while (areaLeft > 0 && currentItem < items.size()) {
            RowItem item = items.get(currentItem++);
            int itemArea = item.item.getRowSpan() * item.item.getColumnSpan();
            if (rowHeight < item.item.getRowSpan()) {
                // Start over with the taller row.
                itemsThatFit.clear();
                rowHeight = item.item.getRowSpan();
                currentItem = 0;
                areaLeft = columns * rowHeight;
            } else if (areaLeft >= itemArea) {
                areaLeft -= itemArea;
                itemsThatFit.add(item);
            } else if (!listView.isAllowReordering()) {
                break;
            }
        }
        return new RowInfo(rowHeight, itemsThatFit);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Cells take the clicks, not the whole row.
        return false;
    }

    /**
     * Ignores convertView and builds new layouts every call. Fills one column at a time: it takes
     * the first remaining item that fits the column's free height, restarts the scan after each
     * placement, and moves right when none fits. For the two-row example: column 0 gets item 0,
     * skips the too-tall item 1 for item 2, then column 1 gets item 1.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowInfo row = rows.get(position);
        LinearLayout layout = layoutFactory.createObject();
        layout.setOrientation(LinearLayout.HORIZONTAL);
        List<RowItem> rowItems = new ArrayList<RowItem>(row.items);
        int columnIndex = 0;
        int currentIndex = 0;
        int spaceLeftInColumn = row.rowHeight;
        LinearLayout column = null;
        while (!rowItems.isEmpty() && columnIndex < listView.getNumColumns()) {
            if (spaceLeftInColumn == 0) {
                columnIndex++;
                currentIndex = 0;
                spaceLeftInColumn = row.rowHeight;
                column = null;
                continue;
            }
            final RowItem current = rowItems.get(currentIndex);
            if (spaceLeftInColumn >= current.item.getRowSpan()) {
                rowItems.remove(currentIndex);
                // convertView is passed as null, so the wrapped adapter builds a new view for each
                // cell.
                View view = wrappedAdapter.getView(current.index, null, parent);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the wrapped adapter's index, not this row's position.
                        listView.fireOnItemClick(current.index, v);
                    }
                });
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return listView.fireOnItemLongClick(current.index, v);
                    }
                });
                view.setLayoutParams(new LinearLayout.LayoutParams(getItemWidth(current.item), getItemHeight(current.item)));
                if (column == null) {
                    column = layoutFactory.createObject();
                    column.setOrientation(LinearLayout.VERTICAL);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The gap goes before every column but the first, matching the gaps counted in
                    // getItemWidth.
                    params.leftMargin = columnIndex > 0 ? listView.getRequestedHorizontalSpacing() : 0;
                    layout.addView(column, params);
                }
                column.addView(view);
                spaceLeftInColumn -= current.item.getRowSpan();
                currentIndex = 0;
            } else if (currentIndex < rowItems.size() - 1) {
                currentIndex++;
            } else {
                spaceLeftInColumn = 0;
            }
        }
        return layout;
    }

    private int getItemWidth(AsymmetricItem item) {
        int span = item.getColumnSpan();
        // Includes the gaps the item covers: column width 100, spacing 10 and span 2 give 100 * 2
        // + 10 * 1 = 210.
        return listView.getColumnWidth() * span + listView.getRequestedHorizontalSpacing() * (span - 1);
    }

    private int getItemHeight(AsymmetricItem item) {
        int span = item.getRowSpan();
        // Uses the column width for height too, so a 1x1 cell is square; the ListView divider
        // height fills the gaps between covered rows.
        return listView.getColumnWidth() * span + listView.getDividerHeight() * (span - 1);
    }

    private static class RowItem {
        final int index;
        final AsymmetricItem item;

        RowItem(int index, AsymmetricItem item) {
            this.index = index;
            this.item = item;
        }
    }

    private static class RowInfo {
        final int rowHeight;
        final List<RowItem> items;

        RowInfo(int rowHeight, List<RowItem> items) {
            this.rowHeight = rowHeight;
            this.items = items;
        }
    }
}
