/*
 * Wraps a PathMeasure used to read points along a trajectory; it only exposes a getter.
 */
package com.obnolio.controller.utils.animations;

import android.graphics.PathMeasure;

public class PathHolder {
	private PathMeasure pathMeasure;

	public PathMeasure getPathMeasure() {
		return pathMeasure;
	}
}
