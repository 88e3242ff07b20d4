/*
 * Keeps a horizontal row of TextView tabs in step with a ViewPager. setViewPager installs a
 * PageListener on the pager. Its onPageScrolled stores the page position and fraction, which
 * onDraw uses to slide the indicator between two tabs, and scrolls the strip so the moving tab
 * stays scrollOffset from the left edge. Tabs are built only in notifyDataSetChanged, from the
 * adapter's page titles, so it must run again after the pages change. Every page event is passed
 * on to the listener set with setOnPageChangeListener.
 */
package com.obnolio.controller.slidtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs titled by a ViewPager's page titles, with an indicator line under the current
 * one that follows the paging; tapping a tab turns to its page.
 */
public class PagerSlidTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	private int tabCount;
	private int currentPosition = 0;
	/**
	 * Fraction 0..1 of the way from currentPosition's page to the next, as reported by
	 * onPageScrolled.
	 */
	private float currentPositionOffset = 0f;
	private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int indicatorColor = 0xFF666666;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand = false;
	private int scrollOffset;
	private int indicatorHeight;
	private int dividerPadding;
	private int dividerWidth;
	private int tabPadding;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	/**
	 * The last scroll applied by scrollToChild, used to skip scrolling to the same place twice.
	 */
	private int lastScrollX = 0;

	public PagerSlidTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport lets the tabs stretch to the strip's width when they are narrower.
		// willNotDraw is cleared because a ViewGroup skips onDraw by default, and the indicator is
		// drawn there.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Defaults are given in dp and converted to px for this screen; the text size is 12sp.
		scrollOffset = dp(52);
		indicatorHeight = dp(8);
		dividerPadding = dp(12);
		dividerWidth = dp(1);
		tabPadding = dp(24);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		// setOnPageChangeListener holds the pager's single listener. Code that still needs page
		// events must pass its listener to this strip's setOnPageChangeListener, which
		// PageListener calls in turn.
		pager.setOnPageChangeListener(new PageListener());
		notifyDataSetChanged();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager adapter's titles.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// setViewPager must run first, since pager is read here without a check.
		tabCount = pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			CharSequence title = pager.getAdapter().getPageTitle(i);
			// A null title gives an empty tab.
			addTab(i, title == null ? "" : title.toString());
		}
		updateTabStyles();
		currentPosition = pager.getCurrentItem();
		scrollToChild(currentPosition, 0);
	}

	private void addTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setFocusable(true);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is fixed when the tab is built, so tabs must be rebuilt if the pages
				// change.
				pager.setCurrentItem(position);
			}
		});
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		// With shouldExpand, width 0 and weight 1 give every tab an equal share of the strip;
		// otherwise each tab is as wide as its text plus padding.
		LinearLayout.LayoutParams lp = shouldExpand
				? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
				: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		tabsContainer.addView(tab, position, lp);
	}

	private void updateTabStyles() {
		// Restyles only the first tabCount children; tabs built later get these values when
		// notifyDataSetChanged calls this again.
		for (int i = 0; i < tabCount; i++) {
			View v = tabsContainer.getChildAt(i);
			v.setPadding(tabPadding, 0, tabPadding, 0);
			if (v instanceof TextView) {
				TextView tab = (TextView) v;
				// COMPLEX_UNIT_PX, because tabTextSize already holds pixels.
				tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
				tab.setTextColor(tabTextColor);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		// Does nothing before tabs exist or for a position past the last tab.
		if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Subtracting scrollOffset keeps the tab that far from the left edge, except tab 0 at
		// rest, which stays flush left. For example, tab left 300, offset 0 and scrollOffset 156
		// scroll to 144; HorizontalScrollView clamps values outside its range.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		// Skips repeated scrollTo calls while onPageScrolled keeps reporting the same spot.
		if (newScrollX != lastScrollX) {
			lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * Turns the pager to the tab's page.
	 */
	public void selectTab(int position) {
		// Ignored before a pager is set or for a position outside the tabs.
		if (pager != null && position >= 0 && position < tabCount) {
			pager.setCurrentItem(position);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || tabCount == 0) {
			return;
		}
		final int height = getHeight();
		rectPaint.setColor(indicatorColor);
		// currentPosition is the left page of the pair being scrolled between.
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float lineLeft = currentTab.getLeft();
		float lineRight = currentTab.getRight();
		// While paging, the indicator's edges blend this tab's with the next one's: offset 0.25
		// from a tab at 0..100 to one at 100..250 gives 25..137.5.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
			lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
		}
		// The indicator fills the bottom indicatorHeight px of the strip.
		canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);
		if (dividerWidth > 0) {
			dividerPaint.setStrokeWidth(dividerWidth);
			dividerPaint.setColor(dividerColor);
			// One divider at the right edge of every tab but the last, inset dividerPadding from
			// top and bottom.
			for (int i = 0; i < tabCount - 1; i++) {
				View tab = tabsContainer.getChildAt(i);
				canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
			}
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page whose left part is showing; positionOffset is how far the next
			// page has come in.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			View tab = tabsContainer.getChildAt(position);
			if (tab != null) {
				// The strip scroll follows the fraction as well: half way past a 200 px tab passes
				// an offset of 100.
				scrollToChild(position, (int) (positionOffset * tab.getWidth()));
			}
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When paging comes to rest, the strip aligns to the selected page's tab.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Selection is only forwarded; the indicator moves through onPageScrolled.
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	/**
	 * Height of the indicator line in px.
	 */
	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setDividerPadding(int dividerPaddingPx) {
		this.dividerPadding = dividerPaddingPx;
		invalidate();
	}

	public void setDividerWidth(int dividerWidthPx) {
		this.dividerWidth = dividerWidthPx;
		invalidate();
	}

	/**
	 * How far from the left edge (px) the current tab is kept while scrolling.
	 */
	public void setScrollOffset(int scrollOffsetPx) {
		this.scrollOffset = scrollOffsetPx;
		// Takes effect the next time scrollToChild runs; invalidate does not scroll the strip
		// again.
		invalidate();
	}

	/**
	 * Makes the tabs share the strip's width equally; set it before setViewPager.
	 */
	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Layout params are set only in addTab, so existing tabs are rebuilt to take the new width
		// rule.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Text size of the tabs, in px.
	 */
	public void setTextSizeForSP(int textSizePx) {
		this.tabTextSize = textSizePx;
		// Applies to tabs already built, and through notifyDataSetChanged to later ones.
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	/**
	 * Left and right padding of each tab, in px.
	 */
	public void setTabPaddingLeftRight(int paddingPx) {
		this.tabPadding = paddingPx;
		updateTabStyles();
	}
}
