/*
 * Defines a one-method contract for objects that accept a two-float canvas offset.
 */
package com.obnolio.ubaby.widget.calendar;

public interface Dragable {

	/**
	 * How dx and dy are applied is left to each implementation.
	 */
	public void setCanvasOffset(float dx, float dy);
}
