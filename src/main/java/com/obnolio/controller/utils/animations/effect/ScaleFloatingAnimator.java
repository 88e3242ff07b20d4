/*
 * Pops a FloatingTextView in with a spring that sets both scale axes on each update, while a
 * separate animator fades alpha from 1 to 0 over duration milliseconds. Both are started at the
 * end of animate, and setting the spring's end value is what starts it.
 */
package com.obnolio.controller.utils.animations.effect;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.obnolio.controller.utils.animations.FloatingTextView;
import com.obnolio.controller.utils.animations.spring.SpringAnimationBase;

/**
 * 弹性放大效果
 * 
 * @see SpringAnimationBase
 */
public class ScaleFloatingAnimator extends SpringAnimationBase {

	/**
	 * Sets only the fade length, 1000 ms by default; the spring's own timing does not use it.
	 */
	private long duration = 1000;

	public ScaleFloatingAnimator() {
		super();
	}

	public ScaleFloatingAnimator(long duration) {
		this.duration = duration;
	}

	@Override
	public void animate(final FloatingTextView view) {
		Spring spring = createSpring(10, 15).addListener(new SimpleSpringListener() {
			@Override
			public void onSpringUpdate(Spring spring) {
				// The spring value is mapped through mapRange onto a scale of 0 to 1.
				float scale = mapRange((float) spring.getCurrentValue(), 0f, 1f);
				view.setScaleX(scale);
				view.setScaleY(scale);
			}
		});

		// With values but no target, ofFloat acts as a plain animator, and the listener below
		// copies each value into alpha.
		ValueAnimator alpha = ObjectAnimator.ofFloat(1.0f, 0f);
		alpha.setDuration(duration);
		alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setAlpha((Float) animation.getAnimatedValue());
			}
		});

		spring.setEndValue(1);
		alpha.start();
	}
}
