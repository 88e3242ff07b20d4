/*
 * setData builds one CheckBox with no button drawable per VoteItem, and the layout places them
 * left to right, wrapping to a new row when the next one would pass the width inside the padding.
 * onMeasure and onLayout run the same wrapping walk, the first to total the height and the second
 * to place each child, so a change to the wrapping rule must be made in both. Clicks and long
 * clicks report the item's position to whatever listener is set when the event happens.
 */
package com.obnolio.dayima.v2.view.vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obnolio.libcore.util.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多行排列的投票/知识点选项，一行放不下时换行
 */
public class MultiLineVoteViewGroup extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(int position);

		/** 长按选项时回调 */
		default void onItemRemove(int position) {
		}
	}

	/**
	 * Holds the same CheckBoxes as the children, in the same order; setData clears both together.
	 */
	protected List<View> itemViews = new ArrayList<View>();
	private OnItemClickListener listener;
	private int spacing = MiscUtils.dpToPx(8);

	public MultiLineVoteViewGroup(Context context) {
		super(context);
	}

	public MultiLineVoteViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void setData(ArrayList<VoteItem> options) {
		removeAllViews();
		itemViews.clear();
		if (options == null) {
			return;
		}
		for (int i = 0; i < options.size(); i++) {
			final int position = i;
			VoteItem item = options.get(i);
			CheckBox check = new CheckBox(getContext());
			check.setButtonDrawable(null);
			check.setText(item.title);
			check.setChecked(item.checked);
			check.setPadding(spacing, spacing / 2, spacing, spacing / 2);
			check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
			check.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					if (listener != null) {
						listener.onItemRemove(position);
					}
					// Returning true consumes the long press so no click follows it.
					return true;
				}
			});
			itemViews.add(check);
			addView(check);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int lineHeight = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			// A child wraps only if it is not first on its row, so a child wider than the row sits
			// alone there, unshrunk. E.g. row width 300, spacing 10, three 140 px children: the
			// first is placed at x 0, the second at 150 since 150 + 140 is at most 300, x becomes
			// 300, and 300 + 140 > 300 wraps the third.
			if (x > 0 && x + w > maxWidth) {
				height += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			x += w + spacing;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// Rows are separated by spacing, but none is added below the last row.
		height += lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				y += lineHeight + spacing;
				x = 0;
				lineHeight = 0;
			}
			child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
