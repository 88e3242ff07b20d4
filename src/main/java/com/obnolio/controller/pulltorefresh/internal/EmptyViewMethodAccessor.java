/*
 * Two entry points for assigning an empty view, one public and one internal.
 */
package com.obnolio.controller.pulltorefresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	public void setEmptyView(View emptyView);

	public void setEmptyViewInternal(View emptyView);
}
