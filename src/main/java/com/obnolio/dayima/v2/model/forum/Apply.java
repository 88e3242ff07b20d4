/*
 * Plain mutable holder of seven String fields and an in-memory Android Bitmap, all null until
 * assigned.
 */
package com.obnolio.dayima.v2.model.forum;

import android.graphics.Bitmap;

public class Apply {
	public String id;
	public Bitmap pic;
	public String nick;
	public String dateline;
	public String groupId;
	public String uid;
	public String reason;
	public String userIcon;
}
