/*
 * Pairs a Path with a PathMeasure built once over it, so callers can query length and positions
 * along it; forceClosed measures the path as closed.
 */
package com.obnolio.controller.utils.animations;

import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * 飘动轨迹
 */
public class FloatingPath {
	private final Path path;
	private final PathMeasure pathMeasure;

	protected FloatingPath(Path path, boolean forceClosed) {
		this.path = path;
		this.pathMeasure = new PathMeasure(path, forceClosed);
	}

	public static FloatingPath create(Path path, boolean forceClosed) {
		return new FloatingPath(path, forceClosed);
	}

	public Path getPath() {
		return path;
	}

	public PathMeasure getPathMeasure() {
		return pathMeasure;
	}
}
