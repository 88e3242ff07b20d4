/*
 * Declares getting, inflating and filling a View for a given Context.
 */
package com.obnolio.ubaby.model;

import android.content.Context;
import android.view.View;

public interface IViewAble {
	
	
	View getView(Context cxt);
	View inflate(Context cxt);
	void setView(Context cxt,View view);
	

}
