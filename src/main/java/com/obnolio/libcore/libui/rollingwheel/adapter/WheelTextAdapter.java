/*
 * Text wheel adapter that takes its item count from getItemCount(). That method returns 0 unless a
 * subclass overrides it, which leaves the wheel empty.
 */
package com.obnolio.libcore.libui.rollingwheel.adapter;

import android.content.Context;

/**
 * 文字滚轮适配器，项数由getItemCount()给出
 */
public abstract class WheelTextAdapter extends AbstractWheelTextAdapter {

	protected WheelTextAdapter(Context context) {
		super(context);
	}

	protected WheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		super(context, itemResource, itemTextResource);
	}

	public int getItemCount() {
		return 0;
	}

	@Override
	public int getItemsCount() {
		// Forwards the interface's getItemsCount to the overridable getItemCount.
		return getItemCount();
	}
}
