/*
 * Shows a list of ActionItem entries as a grid popup just below an anchor view and reports the
 * tapped entry. Items come from the list constructor, addItem and truncateItems. Each change only
 * sets a dirty flag, and the adapter is told to refresh on the next showAtAnchor, so edits made
 * while the popup is showing appear only after it is shown again. A tap calls the listener, if
 * any, with the item and its position, then dismisses the popup.
 */
package com.obnolio.dayima.v2.util.exview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnolio.controller.skin.SkinResolver;
import com.obnolio.dayima.v2.R;
import com.obnolio.dayima.v2.util.exview.action.ActionItem;
import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;

/**
 * 封装操作PopupWindow
 * 
 */
public class ActionPopupWindow extends PopupWindow {

	private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private GridView gridView;
	private ActionAdapter adapter;
	private OnActionClickListener listener;
	/**
	 * Starts true so the first showAtAnchor refreshes the grid; cleared there and set again by
	 * every item change.
	 */
	private boolean dirty = true;
	private Rect anchorRect = new Rect();
	private final int[] location = new int[2];

	public ActionPopupWindow(Context context, int width, int height) {
		super(context);

		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// PopupWindow relies on a background drawable to handle outside touches on older Android
		// versions; a fully transparent one keeps the layout's own look.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		this.setWidth(width);
		this.setHeight(height);

		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.topic_list_title_pop, null);
		this.setContentView(layout);

		// Must run after setContentView, because it looks up the grid and root view inside the
		// inflated layout.
		this.initViews();
	}

	public ActionPopupWindow(Context c, ArrayList<ActionItem> items) {
		this(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Copies the entries into this window's own list, so later changes to the caller's list
		// are not seen; items must not be null.
		this.items.clear();
		this.items.addAll(items);
	}

	private void initViews() {
		gridView = (GridView) this.getContentView().findViewById(
				R.id.actionGridView);
		adapter = new ActionAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listener != null) {
					listener.onActionClick(items.get(position), position);
				}
				dismiss();
			}
		});

		SkinResolver.applyBackgroundColor(
				this.getContentView().findViewById(R.id.popRoot),
				SkinResolver.SkinTarget.FORUM_SKIN, "topic_pop_menu_bg");

	}

	public void showAtAnchor(View anchor) {

		// Applied again on each show so a skin change made since construction is picked up.
		SkinResolver.applyBackgroundColor(
				this.getContentView().findViewById(R.id.popRoot),
				SkinResolver.SkinTarget.FORUM_SKIN, "topic_pop_menu_bg");

		anchor.getLocationOnScreen(location);
		anchorRect.set(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());
		if (dirty) {
			dirty = false;
			adapter.notifyDataSetChanged();
		}
		// The y offset is the anchor's bottom edge in screen coordinates, e.g. an anchor at y 200
		// with height 48 puts the popup's top at 248.
		this.showAtLocation(anchor, Gravity.TOP, 0,
				anchorRect.bottom);
	}

	public void addItem(ActionItem item) {
		if (item != null) {
			items.add(item);
			dirty = true;
		}
	}

	// 移除从index至最后的所有item
	public void truncateItems(int index) {
		if (!items.isEmpty()) {
			int size = this.items.size();

			// Removes at the same index size minus index times: size 5 and index 2 remove three
			// times, leaving positions 0 and 1; an index at or past the size removes nothing.
			for (int i = size; i > index; i--) {
				items.remove(index);
			}

			dirty = true;
		}
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		this.listener = listener;
	}

	public class ActionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionItem item = items.get(position);
			ActionViewHolder holder = null;
			if (convertView == null) {
				convertView = MiscUtils.inflateView(R.layout.topic_pop_action_item);
				holder = new ActionViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.actionIcon);
				holder.title = (TextView) convertView
						.findViewById(R.id.actionTitle);
				convertView.setTag(holder);
			} else {
				holder = (ActionViewHolder) convertView.getTag();
			}

			// An iconRes of 0 leaves the icon view's background as it was.
			if (item.iconRes != 0) {
				holder.icon.setBackgroundResource(item.iconRes);
			}

			holder.title.setText(item.title);
			SkinResolver.applyTextColor(holder.title,
					SkinResolver.SkinTarget.FORUM_SKIN,
					"forum_topic_header_text");
			return convertView;
		}

	}

	private class ActionViewHolder {
		ImageView icon;
		TextView title;
	}

	public interface OnActionClickListener {
		public void onActionClick(ActionItem item, int position);
	}

}
