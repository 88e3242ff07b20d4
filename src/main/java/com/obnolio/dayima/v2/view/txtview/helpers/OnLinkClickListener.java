/*
 * Single-method callback interface that hands a URL string to whoever implements it.
 */
package com.obnolio.dayima.v2.view.txtview.helpers;

public interface OnLinkClickListener {
	void onLinkClick(String url);
}
