/*
 * Plain mutable holder of three public floats, x1, x2 and width, with no methods.
 */
package com.obnolio.dayima.v2.view.txtview.helpers;

public class Area {
	public float x1;
	public float x2;
	public float width;
}
