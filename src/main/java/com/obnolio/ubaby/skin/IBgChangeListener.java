/*
 * Callback contract BgDevManager uses for background and invalidation notices.
 */
package com.obnolio.ubaby.skin;

public interface IBgChangeListener {
	public void onBackgroundChanged(String bgName);
	public void onInvalidated();
}
