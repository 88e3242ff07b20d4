/*
 * Returns a FloatingPath built from a fixed upward S-shaped path made of two quadratic curves.
 */
package com.obnolio.controller.utils.animations.effect;

import android.graphics.Path;

import com.obnolio.controller.utils.animations.FloatingPath;
import com.obnolio.controller.utils.animations.FloatingPathEffect;
import com.obnolio.controller.utils.animations.FloatingTextView;

/**
 * 向上的S形曲线路径
 * 
 * @see FloatingPathEffect
 */ 
public class CurveFloatingPathEffect implements FloatingPathEffect {

	@Override
	public FloatingPath getFloatingPath(FloatingTextView floatingTextView) {
		Path p = new Path();
		p.moveTo(0, 0);
		// Negative y is upward on screen, so this curve bows left up to (0,-300) and the next bows
		// right up to (0,-500).
		p.quadTo(-100, -200, 0, -300);
		p.quadTo(200, -400, 0, -500);

		FloatingPath floatingPath = FloatingPath.create(p, false);

		return floatingPath;
	}

}
