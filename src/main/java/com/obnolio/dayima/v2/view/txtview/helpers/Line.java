/*
 * Plain mutable holder of a left and a right float bound, with no methods.
 */
package com.obnolio.dayima.v2.view.txtview.helpers;

public class Line {
	public float leftBound;
	public float rightBound;
}
