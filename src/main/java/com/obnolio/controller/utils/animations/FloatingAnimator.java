/*
 * Contract that applies a floating animation to a given FloatingTextView.
 */
package com.obnolio.controller.utils.animations;

public interface FloatingAnimator {
	void applyFloatingAnimation(FloatingTextView view);
}
