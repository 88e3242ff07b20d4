/*
 * Renders a list item whose state type is 29 as a grid of tool entries, and opens a tapped entry's
 * URL in a web page. convert casts the item to ProductServiceDescBean, stores its itemList in the
 * dataList field, and gives the grid a new MyGridViewAdapter over that list, which builds one cell
 * per entry. Click listeners are set in onCreateView and again in convert, and both read dataList,
 * so a tap opens nothing until convert has stored a list.
 */
package com.obnolio.ubaby.activity.userservice.fragments;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.libcore.util.Misc;
import com.obnolio.libcore.util.strings.StringsUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.userservice.beans.ProductServiceDescBean;
import com.obnolio.ubaby.activity.web.WebIntent;
import com.obnolio.ubaby.model.ToolBean;

import java.util.List;

public class ProductServiceItemViewDelegate implements IRecycleItemView<IBaseBean> {
	/**
	 * Set by convert and read by both click listeners; it is null until convert first runs with a
	 * non-null item, and while it is null taps do nothing.
	 */
	private List<ToolBean> dataList;

	@Override
	public int getItemViewLayoutId() {
		return R.layout.member_mall_product_service_layout;
	}

	@Override
	public boolean isForViewType(IBaseBean item, int position) {
		// Only items reporting state type 29 reach convert, and the cast there relies on such
		// items being ProductServiceDescBean.
		return item.getStateType() == 29;
	}

	@Override
	public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
		if (iBaseBean != null) {
			ProductServiceDescBean item = (ProductServiceDescBean) iBaseBean;
			dataList = item.itemList;
			GridView item_gridview = (GridView) holder.getView(R.id.item_gridview);
			// A new adapter is made on each bind, so the grid shows the list of the item being
			// bound.
			item_gridview.setAdapter(new MyGridViewAdapter(item.itemList));
			// Replaces the listener that onCreateView set on this grid.
			item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Ignores a tap past the end of the stored list, for example position 5 when
					// dataList has 3 entries.
					if (dataList != null && position < dataList.size()) {
						if (!TextUtils.isEmpty(dataList.get(position).getUrl())) {
							String url = dataList.get(position).getUrl();
							// Only URLs that do not contain this domain substring are opened in a
							// WebIntent.
							if (StringsUtils.countOccurrencesOf(url, "youzan.com") > 0) {
							} else {
								WebIntent webIntent = new WebIntent(view.getContext());
								webIntent.setTagUrl(url);
								Misc.startActivity(webIntent);
							}

						}
					}

				}
			});
		}
	}

	@Override
	public void onCreateView(RecycleViewHolder holder) {
		GridView item_gridview = (GridView) holder.getView(R.id.item_gridview);
		// Gives the grid a listener as soon as the holder is created; convert later swaps in its
		// own listener on the same grid.
		item_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (dataList != null && position < dataList.size()) {
					if (!TextUtils.isEmpty(dataList.get(position).getUrl())) {
						String url = dataList.get(position).getUrl();
						if (StringsUtils.countMatches(url, "youzan.com") > 0) {
						} else {
							WebIntent webIntent = new WebIntent(view.getContext());
							webIntent.setTagUrl(url);
							Misc.startActivity(webIntent);
						}

					}
				}

			}
		});
	}

	public class MyGridViewAdapter extends BaseAdapter {
		private List<ToolBean> tbeanList;

		public MyGridViewAdapter(List<ToolBean> tbeanList) {
			this.tbeanList = tbeanList;
		}

		@Override
		public int getCount() {
			return tbeanList.size();
		}

		/**
		 * Returns no item and an id of 0; the click listeners look up data by position in dataList
		 * instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflates the cell and caches its two text views only for a new cell; recycled cells
			// reuse the ViewHolder kept in the tag.
			if (contentView == null) {
				contentView = Misc.inflate(R.layout.member_product_service_item_layout);
				viewHolder = new ViewHolder();
				viewHolder.titleTxt = (TextView) contentView.findViewById(R.id.unicodeTxt);
				viewHolder.contentTxt = (TextView) contentView.findViewById(R.id.contentTxt);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}
			// Every cell shows the same HTML entity as its marker; only the name text changes with
			// position.
			viewHolder.titleTxt.setText(Html.fromHtml("&#9670"));
			viewHolder.contentTxt.setText(tbeanList.get(position).getTname());
			return contentView;
		}
	}

	/**
	 * Holds a cell's two TextViews so getView skips findViewById on recycled cells.
	 */
	private class ViewHolder {
		TextView titleTxt;
		TextView contentTxt;
	}

}
