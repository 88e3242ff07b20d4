package com.obnolio.controller.photochoser.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows the items of a TrustyGridSimpleAdapter under their headers: each header
 * takes a row of its own (the header view in the first cell, blank cells after it), and each
 * group ends with blank cells to finish its last row. Item clicks report the adapter's own
 * positions.
 */
public class TrustyGridGridView extends GridView {
	private int numColumns;
	private HeaderGridAdapter wrapper;

	public TrustyGridGridView(Context context) {
		super(context);
	}

	public TrustyGridGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrustyGridGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setNumColumns(int numColumns) {
		this.numColumns = Math.max(1, numColumns);
		super.setNumColumns(numColumns);
		if (wrapper != null) {
			wrapper.rebuild();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int columns = getNumColumns();
		if (columns > 0 && columns != numColumns) {
			numColumns = columns;
			if (wrapper != null) {
				wrapper.rebuild();
			}
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof TrustyGridSimpleAdapter) {
			wrapper = new HeaderGridAdapter((TrustyGridSimpleAdapter) adapter);
			super.setAdapter(wrapper);
		} else {
			wrapper = null;
			super.setAdapter(adapter);
		}
	}

	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int original = wrapper == null ? position : wrapper.originalPosition(position);
				if (original >= 0) {
					listener.onItemClick(parent, view, original, id);
				}
			}
		});
	}

	private class HeaderGridAdapter extends BaseAdapter {
		private static final int HEADER = -1;
		private static final int FILLER = -2;
		private final TrustyGridSimpleAdapter delegate;
		/** For each cell: the delegate position, or HEADER - pos / FILLER. */
		private final List<int[]> cells = new ArrayList<>();

		HeaderGridAdapter(TrustyGridSimpleAdapter delegate) {
			this.delegate = delegate;
			delegate.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					rebuild();
				}

				@Override
				public void onInvalidated() {
					rebuild();
				}
			});
			build();
		}

		void rebuild() {
			build();
			notifyDataSetChanged();
		}

		private void build() {
			cells.clear();
			int count = delegate.getCount();
			long lastHeader = Long.MIN_VALUE;
			int inRow = 0;
			for (int i = 0; i < count; i++) {
				long headerId = delegate.getHeaderId(i);
				if (i == 0 || headerId != lastHeader) {
					while (inRow > 0 && inRow < numColumns) {
						cells.add(new int[]{FILLER, i});
						inRow++;
					}
					cells.add(new int[]{HEADER, i});
					for (int c = 1; c < numColumns; c++) {
						cells.add(new int[]{FILLER, i});
					}
					inRow = 0;
					lastHeader = headerId;
				}
				cells.add(new int[]{i, i});
				inRow = (inRow + 1) % numColumns;
			}
		}

		int originalPosition(int position) {
			if (position < 0 || position >= cells.size()) {
				return -1;
			}
			int[] cell = cells.get(position);
			return cell[0] >= 0 ? cell[0] : -1;
		}

		@Override
		public int getCount() {
			return cells.size();
		}

		/** By the adapter's own position, as item clicks report it: their listeners read the item with it. */
		@Override
		public Object getItem(int position) {
			return delegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return originalPosition(position) >= 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return delegate.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int[] cell = cells.get(position);
			if (cell[0] == HEADER) {
				return delegate.getViewTypeCount();
			}
			if (cell[0] == FILLER) {
				return delegate.getViewTypeCount() + 1;
			}
			return delegate.getItemViewType(cell[0]);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] cell = cells.get(position);
			if (cell[0] == HEADER) {
				return delegate.getHeaderView(cell[1], convertView, parent);
			}
			if (cell[0] == FILLER) {
				return convertView != null ? convertView : new Filler(getContext());
			}
			return delegate.getView(cell[0], convertView, parent);
		}
	}

	/**
	 * A blank cell as tall as the header or item that starts its row: GridView takes a row's
	 * height from its last cell, which is a filler in a header row and at a group's end.
	 */
	private static class Filler extends View {
		Filler(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			int i = parent == null ? 0 : parent.indexOfChild(this);
			while (i > 0 && parent.getChildAt(i - 1) instanceof Filler) {
				i--;
			}
			int height = i > 0 ? parent.getChildAt(i - 1).getMeasuredHeight() : 1;
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.max(1, height));
		}
	}
}
