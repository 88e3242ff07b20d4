/*
 * Builds the header or footer of a PullToRefreshBase in code: a row holding an image and a column
 * with a main label and an optional sub label. The final methods pullToRefresh, releaseToRefresh,
 * refreshing and reset set the label for their state and then call the matching abstract hook,
 * through which a subclass updates the image. onPull passes on the pulled fraction of the content
 * height. The labels and the row's placement depend on whether the layout serves the bottom edge.
 */
package com.obnolio.controller.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.R;
import com.obnolio.controller.pulltorefresh.ILoadingLayout;
import com.obnolio.controller.pulltorefresh.PullToRefreshBase;

/**
 * Header or footer of a PullToRefreshBase: an image and a label that follow the pull states.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	protected final ImageView mHeaderImage;
	protected final TextView mHeaderText;
	protected final TextView mSubHeaderText;
	/**
	 * PULL_FROM_END marks the footer; any other mode gets header labels and placement.
	 */
	protected final PullToRefreshBase.Mode mMode;
	protected final PullToRefreshBase.Orientation mScrollDirection;
	private final LinearLayout mInnerLayout;
	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context);
		mMode = mode;
		mScrollDirection = scrollDirection;
		// 10 dp converted to pixels, for example 30 px at a density of 3.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInnerLayout.setGravity(Gravity.CENTER);
		mInnerLayout.setPadding(pad, pad, pad, pad);
		mHeaderImage = new ImageView(context);
		mInnerLayout.addView(mHeaderImage);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		mHeaderText = new TextView(context);
		mSubHeaderText = new TextView(context);
		mSubHeaderText.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mSubHeaderText);
		mInnerLayout.addView(texts);
		// The row sits at the bottom of a header and the top of a footer, which in both cases is
		// the side facing the list.
		addView(mInnerLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM));

		mPullLabel = context.getString(mode == PullToRefreshBase.Mode.PULL_FROM_END
				? R.string.lib_core_ui_pull_to_refresh_from_bottom_pull_label : R.string.lib_core_ui_pull_to_refresh_pull_label);
		mRefreshingLabel = context.getString(R.string.lib_core_ui_pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(mode == PullToRefreshBase.Mode.PULL_FROM_END
				? R.string.lib_core_ui_pull_to_refresh_from_bottom_release_label : R.string.lib_core_ui_pull_to_refresh_release_label);

		// setLoadingDrawable and reset call subclass hooks from this constructor, so those
		// overrides run before the subclass's own fields are set.
		setLoadingDrawable(context.getResources().getDrawable(getDefaultDrawableResId()));
		reset();
	}

	/**
	 * Height of the visible content; pulling further than this arms the refresh.
	 */
	public final int getContentSize() {
		int h = mInnerLayout.getHeight();
		// Before the first layout the height is 0, so the row is measured without limits and its
		// measured height is used. This value is the threshold PullToRefreshBase compares the pull
		// with.
		if (h == 0) {
			mInnerLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h = mInnerLayout.getMeasuredHeight();
		}
		return h;
	}

	public final void onPull(float scaleOfLayout) {
		onPullImpl(scaleOfLayout);
	}

	public final void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
		pullToRefreshImpl();
	}

	public final void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		refreshingImpl();
	}

	public final void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
		releaseToRefreshImpl();
	}

	public final void reset() {
		// Restores the pull label and the image, whatever the last state changed.
		mHeaderText.setText(mPullLabel);
		mHeaderImage.setVisibility(View.VISIBLE);
		resetImpl();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// Null or empty hides the sub label instead of leaving a blank line.
		if (TextUtils.isEmpty(label)) {
			mSubHeaderText.setVisibility(View.GONE);
		} else {
			mSubHeaderText.setText(label);
			mSubHeaderText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void setLoadingDrawable(Drawable imageDrawable) {
		mHeaderImage.setImageDrawable(imageDrawable);
		onLoadingDrawableSet(imageDrawable);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		// The label setters only store the text. It appears at the next state change, not on the
		// label already shown.
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		// Only the main label takes the typeface.
		mHeaderText.setTypeface(tf);
	}

	protected abstract int getDefaultDrawableResId();

	protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

	/**
	 * scaleOfLayout is the pulled distance over the content height, so 60 of 120 px gives 0.5.
	 * Above 1 the pull is armed for release.
	 */
	protected abstract void onPullImpl(float scaleOfLayout);

	protected abstract void pullToRefreshImpl();

	protected abstract void refreshingImpl();

	protected abstract void releaseToRefreshImpl();

	protected abstract void resetImpl();
}
