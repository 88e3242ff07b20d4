/*
 * Single callback that drives a FloatingTextView's motion; FloatingText.Builder falls back to
 * FloatUpAnimation.
 */
package com.obnolio.controller.utils.animations;

public interface FloatingTextAnimation {
	/**
	 * FloatingText动画渲染，由实现类完成效果
	 */
	void animate(FloatingTextView textView);
}
