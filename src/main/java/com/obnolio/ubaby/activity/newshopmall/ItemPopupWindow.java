/*
 * Shows a list of UserCenterItem subtitles in a popup as wide as the screen, with the row at
 * selectedIndex drawn in a highlight colour and the rest in dark grey. The caller passes in the
 * list and a click listener; the ListView sends row clicks straight to that listener. The items
 * list is held by reference, so after changing it or calling setSelectedIndex the caller must call
 * refresh to redraw the rows. showBelowView places the popup's top edge at the bottom of a given
 * view.
 */
package com.obnolio.ubaby.activity.newshopmall;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.utils.AppResources;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.chat.UserCenterItem;

import java.util.ArrayList;

public class ItemPopupWindow extends PopupWindow {

	/**
	 * Replaced by the constructor's list, which the adapter then reads on every getCount and
	 * getView.
	 */
	private ArrayList<UserCenterItem> items = new ArrayList<UserCenterItem>();
	/**
	 * Reused buffer for the anchor's window coordinates; only index 1, the y value, is read.
	 */
	private int[] location = new int[2];
	private int popupWidth = MiscUtils.getScreenWidth();
	private PopupItemAdapter adapter = new PopupItemAdapter();
	private ListView listView;
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Starts at 0, so the first row is highlighted until the caller changes it.
	 */
	private int selectedIndex = 0;
	public ItemPopupWindow(Context context, AttributeSet attributeSet, ArrayList<UserCenterItem> items, AdapterView.OnItemClickListener itemClickListener){
		super(context, attributeSet);
		this.items = items;
		this.itemClickListener = itemClickListener;
		View contentView = LayoutInflater.from(context).inflate(R.layout.product_special_popwindow, null);
		listView = (ListView)contentView.findViewById(R.id.listView);
		setContentView(contentView);
		init();
	}

	public void init() {
		listView.setAdapter(adapter);
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		setBackgroundDrawable(AppResources.getDrawable(R.drawable.comm_normal_titlebar_bg));
		setWidth(this.popupWidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * The popup's top is the anchor's y in its window plus the anchor's height. For example, an
	 * anchor at y 200 that is 88px tall puts the popup at y 288, at x 0.
	 */
	public void showBelowView(View parent) {
		parent.getLocationInWindow(location);
		showAtLocation(parent, Gravity.TOP, 0, location[1] + parent.getHeight());
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * Redraws the rows so a new selectedIndex or a changed items list takes effect.
	 */
	public void refresh(){
		adapter.notifyDataSetChanged();
	}

	class ItemViewHolder {
		TextView titleView;

	}

	class PopupItemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
					return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the UserCenterItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ItemViewHolder();
				convertView = LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.product_popwindow_itemview, null);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.titleTxt);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ItemViewHolder) convertView.getTag();
			}

			UserCenterItem userCenterItem = items.get(position);
			viewHolder.titleView.setText(userCenterItem.getSubTitle());
			// Both colours are set each time because a recycled row may still carry the other
			// colour.
			if(position == selectedIndex){
				viewHolder.titleView.setTextColor(0xFF3CD3DB);
			}else{
				viewHolder.titleView.setTextColor(0xFF333333);
			}
			return convertView;
		}
	}
}
