/*
 * Builds and drives one row of an event settings list for a RecordItem. getView inflates the
 * event_item layout, keeps its widgets in an EventHolder stored as the view's tag, and shows
 * either a right tip icon or a checkbox depending on style. It then copies the record's title,
 * icon background and enabled state into the row. Check changes go through setChecked, which
 * updates the flag, the checkbox and any CheckBoxListener. viewholder is set only by getView, so
 * calls made before it update the flag and listener but not the checkbox.
 */
package com.obnolio.ubaby.model.event;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;

public class EventItem implements View.OnClickListener {

	public View mainView;

	public int style;

	public boolean enable;

	public RecordItem recordItem;

	public String oldData = null;

	public String newData = null;

	public CheckBoxListener checkboxlistener = null;

	public TipCallBack tipCallBack = null;

	public int itemStyle;

	/**
	 * Set by getView and null before that; while it is null, setChecked skips the checkbox update.
	 */
	public EventHolder viewholder;

	public EventItem(Context mContext, RecordItem item, int style) {
		this.recordItem = item;
		this.style = style;
	}

	public EventItem getSelf() {
		return this;
	}

	public View getView(Context mContext) {
		mainView = MiscUtils.inflateView(R.layout.event_item);
		EventHolder holder = new EventHolder();
		holder.rl_root = (RelativeLayout) mainView.findViewById(R.id.event_rl_root);
		holder.titleTxtView = (TextView) mainView.findViewById(R.id.tv_title);
		holder.rightTxtView = (TextView) mainView.findViewById(R.id.tv_right);
		holder.checkBox = (CheckBox) mainView.findViewById(R.id.checkbox);
		holder.tipView = (ImageView) mainView.findViewById(R.id.iv_right_tip);
		holder.iconBgView = (ImageView) mainView.findViewById(R.id.iv_icon_bg);
		holder.iconView = (ImageView) mainView.findViewById(R.id.iv_icon);
		mainView.setTag(holder);
		// viewholder must be set before toggle runs, because toggle reads it; setView then reads
		// the same holder back from the tag.
		viewholder = (EventHolder) mainView.getTag();

		toggle(style);
		setView(mContext, mainView);
		return mainView;
	}

	/**
	 * Copies the record's enabled flag into this item so the flag and the checkbox start in step.
	 * Does nothing if the view carries no EventHolder tag.
	 */
	public void setView(Context ct, View v) {

		EventHolder holder = (EventHolder) v.getTag();
		if (null != holder) {
			this.enable=recordItem.enable;
			holder.iconBgView.setBackgroundResource(recordItem.iconBgResId);
			holder.checkBox.setChecked(recordItem.enable);
			holder.titleTxtView.setText(recordItem.itemTitle);
		}
	}

	public View inflate(Context ct) {
		return getView(ct);
	}

	/**
	 * Writes the text into the right-hand text view of the given view's holder, if the view has
	 * one.
	 */
	public void setTip(View v, String text) {
		EventHolder holder = (EventHolder) v.getTag();
		if (null != holder) {
			holder.rightTxtView.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Flips the current flag and applies it through setChecked, so the listener hears every
	 * toggle.
	 */
	public void doChecked(View v) {
		enable = !enable;
		setChecked(v, enable);
	}

	public void setChecked(View v, boolean enable) {
		this.enable = enable;
		if (null != viewholder) {
			viewholder.checkBox.setChecked(enable);
		}
		if (checkboxlistener != null) {
			// The listener always receives an empty text along with the new state.
			checkboxlistener.onCheckChanged("", enable);
		}

	}

	public boolean isEnable() {
		return enable;
	}

	/**
	 * 
	 * @param style
	 *            1 显示右侧提示图标, 2 显示复选框
	 * 
	 */
	private void toggle(int style) {
		// Any style other than 1 or 2 leaves the layout's default visibility unchanged.
		if (style == 1) {
			viewholder.tipView.setVisibility(View.VISIBLE);
			viewholder.checkBox.setVisibility(View.GONE);

		} else if (style == 2) {
			viewholder.tipView.setVisibility(View.GONE);
			viewholder.checkBox.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选中状态改变
	 * 
	 */
	public static class CheckBoxListener {
		/**
		 * Does nothing by default; callers subclass it and override this to react to check
		 * changes.
		 */
		public void onCheckChanged(String text, Boolean isChecked) {
		}
	};

	public void setCheckBoxCallBack(CheckBoxListener callback) {
		this.checkboxlistener = callback;
	}

	public void setTipClickListener(TipCallBack callBack) {
		this.tipCallBack = callBack;
	}

	public static class TipCallBack {

	}

	/**
	 * Declared as an inner class, so each holder belongs to an EventItem instance.
	 */
	public class EventHolder {
		public RelativeLayout rl_root;
		public TextView titleTxtView;
		public TextView rightTxtView;
		public CheckBox checkBox;
		public ImageView tipView;
		public ImageView iconView;
		public ImageView iconBgView;
		
		
	}
}
