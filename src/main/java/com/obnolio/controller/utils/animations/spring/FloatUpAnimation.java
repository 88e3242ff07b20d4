/*
 * Plays a pop-and-rise effect on a FloatingTextView. The view is first reset to full opacity and
 * zero scale; a bouncy spring then grows its scale toward 1, while two value animators move it 200
 * px up and fade it out over 1.5 s. The spring and the animators only produce numbers, and their
 * listeners push those numbers into the view. When the rise ends, the view is back at its start
 * position and fully transparent.
 */
package com.obnolio.controller.utils.animations.spring;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SimpleSpringListener;
import com.obnolio.controller.utils.animations.FloatingTextView;

public class FloatUpAnimation extends SpringAnimationBase {
    private float floatDistance = -200.0f;
    private long duration = 1500;

    @Override
    public void animate(final FloatingTextView view) {
        view.setTranslationY(0.0f);
        view.setAlpha(1.0f);
        view.setScaleX(0.0f);
        view.setScaleY(0.0f);
        // createSpring passes these as bounciness 10 and speed 15, so the scale may overshoot 1
        // before it settles.
        Spring circleSpringY = createSpring(10.0d, 15.0d).addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float scaleValue = FloatUpAnimation.this.mapRange((float) spring.getCurrentValue(), 0.0f, 1.0f);
                view.setScaleX(scaleValue);
                view.setScaleY(scaleValue);
            }
        });
        // ofFloat is called here with no target, so the animator changes nothing on its own; only
        // the update listener below moves the view.
        ValueAnimator translateAnimation = ObjectAnimator.ofFloat(new float[]{0.0f, this.floatDistance});
        translateAnimation.setDuration(this.duration);
        translateAnimation.setStartDelay(50);
        translateAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setTranslationY(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        translateAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The rise starts 50 ms after the fade and lasts just as long, so this runs last;
                // it leaves the view hidden at its start position for the next animate().
                view.setTranslationY(0.0f);
                view.setAlpha(0.0f);
            }
        });
        ValueAnimator fadeAnimation = ObjectAnimator.ofFloat(new float[]{1.0f, 0.0f});
        fadeAnimation.setDuration(this.duration);
        fadeAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha(((Float) animation.getAnimatedValue()).floatValue());
            }
        });
        circleSpringY.setEndValue(1.0d);
        fadeAnimation.start();
        translateAnimation.start();
    }
}
