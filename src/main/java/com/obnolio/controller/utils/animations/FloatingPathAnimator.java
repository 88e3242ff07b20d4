/*
 * Contract that animates a FloatingTextView along a path from two floats.
 */
package com.obnolio.controller.utils.animations;

public interface FloatingPathAnimator {
	void applyFloatingPathAnimation(FloatingTextView v, float throughTimePrecent, float duration);
}
