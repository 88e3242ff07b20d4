/*
 * Shows a list of strings in a drop-down placed under a given layout as soon as the object is
 * constructed. The constructor stores the context, list and anchor, then calls
 * initPopupWindowView, which inflates the content, attaches MyAdapter to its ListView and opens a
 * separate inner PopupWindow below the anchor. MyAdapter reads popList on every call, so each row
 * shows that list's current contents.
 */
package com.obnolio.dayima.v2.util.exview.emoji;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.dayima.v2.R;

import java.util.List;

/**
 * @category 顶部弹框
 */
public class ForumTopBtnPopupwindow extends PopupWindow {
	private Context mContext;
	private List<String> popList;
    /**
     * This inner window is the one actually displayed; the shown code gives the instance itself no
     * content.
     */
    private PopupWindow popupWindow;
	private LinearLayout llSelectRoom;

	public ForumTopBtnPopupwindow(Context context,List<String> popList,LinearLayout llSelectRoom) {
		super();
		this.mContext = context;
		this.popList = popList;
		this.llSelectRoom = llSelectRoom;
		Log.e("TAG...", popList.toString());
		Log.e("TAG...", mContext.toString());
		// Must run after the fields are set, because the inflated view and the adapter read
		// mContext, popList and llSelectRoom.
		initPopupWindowView();
	}

	public void initPopupWindowView() {
		View customView = LayoutInflater.from(mContext).inflate(R.layout.forum_viewpager_type,null);

		ListView pop_list = (ListView) customView.findViewById(R.id.contentList);
		pop_list.setAdapter(new MyAdapter());
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(mContext);
		popupWindow.setContentView(customView);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setOutsideTouchable(false);

		popupWindow.setFocusable(true);
		// The window is shown here at once, so building the object displays it.
		popupWindow.showAsDropDown(llSelectRoom);
	}

	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return popList.size();
		}

		@Override
		public Object getItem(int position) {
			return popList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in; a recycled row gets its
			// holder back from the tag, which avoids calling findViewById again.
			PopItemHolder holder = null;
			if (convertView == null) {
				holder = new PopItemHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.forum_group_popupwindow_itemview, null);
				holder.item = (TextView) convertView.findViewById(R.id.tv_item);

				convertView.setTag(holder);

			} else {
				holder = (PopItemHolder) convertView.getTag();
			}
			holder.item.setText(popList.get(position));

			return convertView;
		}
	}

	class PopItemHolder {
		TextView item;
	}
}
