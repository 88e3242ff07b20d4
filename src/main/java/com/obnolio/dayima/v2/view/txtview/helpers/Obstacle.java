/*
 * Plain mutable holder of two int corner points, top-left and bottom-right, as public fields.
 */
package com.obnolio.dayima.v2.view.txtview.helpers;

public class Obstacle {

	public int topLeftx;
	public int topLefty;

	public int bottomRightx;
	public int bottomRighty;

}
