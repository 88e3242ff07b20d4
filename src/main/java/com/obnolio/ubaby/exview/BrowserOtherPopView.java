package com.obnolio.ubaby.exview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obnolio.ubaby.views.menu.MenuPopView;

public class BrowserOtherPopView extends RelativeLayout {
	private MenuPopView menuPopView;

	public BrowserOtherPopView(Context context) {
		super(context);
	}

	public BrowserOtherPopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reports visibility from the menu pop view's shown flag when one is attached,
	 * otherwise from this layout's own visibility.
	 */
	@Override
	public boolean isShown() {
		return menuPopView != null ? menuPopView.shown : super.isShown();
	}
}
