/*
 * Data holder for one popup menu entry: a title, an optional icon resource or drawable, selected
 * and divider flags, and an ActionType whose constants each carry an int code; the constructors
 * set only the title.
 */
package com.obnolio.dayima.v2.util.exview.action;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 操作项
 * 
 */
public class ActionItem {
	public enum ActionType {
		CANCLESETESS(10), SETESS(9), CANCLESETTOP(8), SETTOP(7), DELETETOPIC(6), REPORT(
				5),TRANSFER(11);

		public int value;

		private ActionType(int value) {
			this.value = value;
		}
	}

	public int flag;
	public Drawable icon;

	public boolean selected = false;
	/** 菜单中显示为分隔线的项 */
	public boolean isLine = false;
	public CharSequence title;
	/**
	 * The popup adapter uses this as the icon background only when it is non-zero.
	 */
	public int iconRes;
	public ActionType type;

	public ActionItem(Context c, CharSequence title) {
		this.title = title;
		this.icon = null;
	}
	
	public ActionItem(CharSequence title) {
		this.title = title;
	}

}
