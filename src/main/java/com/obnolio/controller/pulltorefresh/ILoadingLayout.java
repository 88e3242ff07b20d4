/*
 * Setters a loading indicator exposes so callers can change its typeface, drawable, last-updated
 * label and the labels shown while pulling, releasing and refreshing.
 */
package com.obnolio.controller.pulltorefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setTextTypeface(Typeface typeface);
	
	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);
}
