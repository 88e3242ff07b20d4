/*
 * Shows a memo in a LinearLayout with a description view and an operation label. setDesc stores
 * the full text, shows at most its first 128 characters and requests a layout. The next onLayout
 * either hides the label for single-line text or posts an ExpandRunnable that caps the text at
 * four lines. Tapping the label opens RemarkDetailActivity in a new task with the full text.
 */
package com.obnolio.ubaby.exview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.RemarkDetailActivity;

public class MemoTextView extends LinearLayout implements View.OnClickListener {

	/**
	 * 要求显示详情
	 */
	private static final int EXPAND_REQUEST = 2;
	/**
	 * 已经展开
	 */
	private static final int EXPAND_DONE = 1;

	/**
	 * 正常状态
	 */
	private static final int STATUS_NORMAL = 0;

	private TextView descView, opView;
	private CharSequence fullDesc;
	private String shrinkLabel, spreadLabel;
	/**
	 * Holds STATUS_NORMAL, EXPAND_DONE or EXPAND_REQUEST. ExpandRunnable switches between the last
	 * two on each run.
	 */
	private int expandState;
	private boolean layoutDone;

	public MemoTextView(Context context) {
		this(context, null);
	}

	public MemoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shrinkLabel = context.getString(R.string.desc_shrinkup);
		spreadLabel = context.getString(R.string.desc_spread);
		View v = inflate(context, R.layout.memo_textview, this);
		v.setPadding(0, -1, 0, 0);// 解决文字上面头部有空隙
		descView = (TextView) v.findViewById(R.id.desc_tv);
		opView = (TextView) v.findViewById(R.id.desc_op_tv);
		opView.setOnClickListener(this);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public final void setDesc(CharSequence input, TextView.BufferType bufferType) {
		// Null or empty input returns early and leaves the previous text and state in place.
		if (null == input || input.toString().length() < 1) {
			return;
		}
		this.fullDesc = input;
		String text = input.toString();
		if (input.length() > 128) {
			text = text.substring(0, 128);
		}
		descView.setText(text, bufferType);
		this.expandState = MemoTextView.EXPAND_REQUEST;
		layoutDone = false;
		requestLayout();
	}

	class ExpandRunnable implements Runnable {

		@Override
		public void run() {
			if (expandState == EXPAND_REQUEST) {
				String text = fullDesc.toString();
				// The width in pixels is divided by the pixel size of 14dp to estimate characters
				// per line, then multiplied by four lines. For example, a 560px width with 14dp at
				// 28px gives 20 per line and 80 in all.
				int showLen = descView.getWidth()
						/ MiscUtils.dpToPx(14.0F) * 4;
				if (showLen < text.length()) {
					text.substring(0, showLen);
				}
				//先限制为四行并显示操作按钮
				descView.setText(text);
				descView.setMaxLines(4);
				opView.setVisibility(View.VISIBLE);
				opView.setText(spreadLabel);
				expandState = MemoTextView.EXPAND_DONE;
			} else if (expandState == EXPAND_DONE) {
				// A run from EXPAND_DONE lifts the line cap, shows the shrink label and returns
				// the state to EXPAND_REQUEST.
				descView.setMaxLines(Integer.MAX_VALUE);
				opView.setVisibility(View.VISIBLE);
				opView.setText(shrinkLabel);
				expandState = MemoTextView.EXPAND_REQUEST;
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Clearing the flag makes the next layout pass check the line count again.
		layoutDone = false;
		Intent intent = new Intent(getContext(), RemarkDetailActivity.class);
		intent.putExtra("remarkValue", fullDesc.toString());
		MiscUtils.startNewTask(intent);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs once until onClick or setDesc clears the flag.
		if (!layoutDone) {
			layoutDone = true;
			if (descView.getLineCount() <= 1) {//不超过一行时，不进行处理
				expandState = STATUS_NORMAL;
				opView.setVisibility(View.GONE);
				descView.setMaxLines(2);
			} else {
				post(new ExpandRunnable());
			}
		}
	}
}
