/*
 * Lays out equal-width tabs built from an adapter, with an optional bar image and a pointer image
 * at the bottom that slides under the chosen tab. Tabs get ids equal to their index, which clicks
 * and selectTab use to find them. selectTab animates the pointer by whole tab widths, then moves
 * the container's scroll by the same distance, swaps the selected state and notifies the listener.
 */
package com.obnolio.dayima.v2.view.forum;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PointerTabView extends RelativeLayout {
	/**
	 * Fixed ids let findViewById reach the children built in the constructor; tabs themselves use
	 * ids 0 to tabCount-1.
	 */
	private final int tabContainerId = 0x10000003;
	private final int pointerId = 0x10000001;
	private final int pointerImageId = 0x10000002;
	private LinearLayout tabContainer;//存放tab数据的View
	private LinearLayout pointerContainer;//父View
	
	private int divider = 0;//tab之间分隔线的布局资源
	private int tabCount;//存放Tab的数量
	private int selectedIndex = 0;//被选中的
	private boolean animating = false;//是否在执行动画
	//选中后回调接口
	private OnItemSelectedListener selectedListener;
	
	public PointerTabView(Context context) {
		this(context, null);
	}
	public PointerTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Passing -1, the value of RelativeLayout.TRUE, turns the rule on.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		tabContainer = new LinearLayout(context);
		tabContainer.setId(tabContainerId);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabContainer.setLayoutParams(params);
		this.addView(tabContainer);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		ImageView view = new ImageView(context);
		view.setId(pointerId);
		view.setLayoutParams(params);
		this.addView(view);
		
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		pointerContainer = new LinearLayout(context);
		pointerContainer.setLayoutParams(params);
		// Hidden until setPointerResource is given a non-negative resource.
		pointerContainer.setVisibility(GONE);
		this.addView(pointerContainer);
		ImageView pointerImageView = new ImageView(context);
		pointerImageView.setId(pointerImageId);
		pointerContainer.addView(pointerImageView);
	}

	public void setAdapter(BaseAdapter adapter){
		tabCount = adapter.getCount();
		
		// Weight 1 on every tab splits the row width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		for (int i = 0; i < tabCount; i++) {
			View tabView = adapter.getView(i, null, tabContainer);
			tabView.setId(i);
			tabView.setOnClickListener(tabClickListener);
			tabContainer.addView(tabView, params);
			// A divider goes between tabs only, never after the last, and only when a divider
			// layout was set before this call.
			if (i != tabCount - 1 && getDivider() != 0) {
				inflate(getContext(), getDivider(), tabContainer);
			}
		}
		requestLayout();
		// Tab 0 is reported and marked selected, so the adapter must supply at least one view or
		// findViewById(0) returns null.
		if (selectedListener != null) {
			selectedListener.onItemSelected(tabContainer.findViewById(0), 0);
		}
		tabContainer.findViewById(0).setSelected(true);
	}
	
	public void setPointerBackground(int backgroundResId) {
		View view = findViewById(pointerId);
		if (backgroundResId >= 0) {
			view.setBackgroundResource(backgroundResId);
		} else {
			view.setVisibility(GONE);
		}
	}
	
	public void setPointerResource(int res) {
		View view = pointerContainer.findViewById(pointerImageId);
		if(res>=0){
			view.setBackgroundResource(res);
			pointerContainer.setVisibility(VISIBLE);
		}else{
			pointerContainer.setVisibility(GONE);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (tabCount > 0) {
			// Puts the pointer's left edge at the centre of the selected tab: width 720 and 3 tabs
			// give 120 plus 240 per tab, so at index 1 the scroll is -360.
			pointerContainer.scrollTo(-(getMeasuredWidth() / (tabCount << 1)) - selectedIndex * (pointerContainer.getMeasuredWidth() / tabCount), 0);
		}
		// Runs on every layout pass; it returns at once when tab 0 is selected, otherwise it
		// animates back to tab 0.
		selectTab(0);
	}
	
	public void selectTab(final int index) {
		// Clicks during a running animation are dropped.
		if (selectedIndex == index || animating) {
			return;
		}
		
		animating = true;
		// Moving from tab 0 to tab 2 with 240px tabs gives an offset of 480.
		int offset = (index - selectedIndex) * (pointerContainer.getMeasuredWidth() / tabCount);
		
		final int mOffset = offset;
		TranslateAnimation animation = new TranslateAnimation(0, offset, 0, 0);
		animation.setDuration(350);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				tabContainer.findViewById(selectedIndex).setSelected(false);
				tabContainer.findViewById(index).setSelected(true);
				selectedIndex = index;
				// The translation is not kept after the animation ends, so the scroll is moved by
				// the same distance to leave the pointer under the new tab.
				pointerContainer.scrollBy(-mOffset, 0);
				if (selectedListener != null) {
					selectedListener.onItemSelected(tabContainer.findViewById(index), index);
				}
				animating = false;
			}
		});
		pointerContainer.getChildAt(0).startAnimation(animation);
	}
	
	public void setOnItemSelectedListener(OnItemSelectedListener selectedListener) {
		this.selectedListener = selectedListener;
	}
	
	public interface OnItemSelectedListener{
		public void onItemSelected(View view, int position);
	}
	private OnClickListener tabClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			selectTab(v.getId());
		}
	};


	public int getDivider() {
		return divider;
	}

	/**
	 * Takes a layout resource; it must be set before setAdapter to have any effect.
	 */
	public void setDivider(int divider) {
		this.divider = divider;
	}
}
