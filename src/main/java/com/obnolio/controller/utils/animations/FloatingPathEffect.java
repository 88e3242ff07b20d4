/*
 * Contract that supplies the FloatingPath a FloatingTextView should follow.
 */
package com.obnolio.controller.utils.animations;

public interface FloatingPathEffect {
	FloatingPath getFloatingPath(FloatingTextView floatingTextView);
}
