/*
 * Supplies a ListView whose empty view calls are routed through the pull-to-refresh frame. An
 * extra unselectable header row sits at position 0, ahead of the adapter's rows.
 */
package com.obnolio.controller.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obnolio.controller.pulltorefresh.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a ListView.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Called from the base constructor, before this class's own constructor runs.
		ListView lv = new InternalListView(context, attrs);
		lv.setId(android.R.id.list);
		// the header row of the refreshing frame comes before the adapter's rows (callers count it)
		lv.addHeaderView(new FrameLayout(context), null, false);
		return lv;
	}

	/**
	 * Calling setEmptyView on this list hands the view to the frame, which places it and then
	 * calls setEmptyViewInternal to reach ListView's own handling without looping.
	 */
	protected class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
