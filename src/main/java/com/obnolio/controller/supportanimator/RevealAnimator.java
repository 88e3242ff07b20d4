/*
 * Drives a circular reveal by animating a radius from start to end and writing each value into the
 * RevealView. The animator's start, cancel and end callbacks set the target, open and close the
 * reveal, and notify the optional listener. The constructor is package-private, so only code in
 * this package, such as RevealAnimatorFactory, builds one.
 */
package com.obnolio.controller.supportanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

/**
 * 圆形显示动画：在动画期间改变 RevealView 的裁剪半径
 */
public class RevealAnimator {

    public interface RevealAnimatorListener {
        void onRevealStart();

        void onRevealEnd();

        void onRevealCancel();
    }

    private final RevealView revealView;
    private final RevealView.RevealTarget target;
    private final ValueAnimator animator;
    private RevealAnimatorListener listener;

    RevealAnimator(RevealView revealView, RevealView.RevealTarget target, float startRadius, float endRadius) {
        this.revealView = revealView;
        this.target = target;
        animator = ValueAnimator.ofFloat(startRadius, endRadius);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame's animated float is the current clip radius, e.g. from 0 to 300 px
                // over the set duration.
                RevealAnimator.this.revealView.setRevealRadius((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Reset at each start and set on cancel, so the end callback that ValueAnimator also
            // fires after a cancel neither stops the reveal a second time nor reports an end.
            private boolean canceled;

            @Override
            public void onAnimationStart(Animator animation) {
                canceled = false;
                // The target is set before startReveal, so the view knows which child and centre
                // to clip.
                RevealAnimator.this.revealView.setRevealTarget(RevealAnimator.this.target);
                RevealAnimator.this.revealView.startReveal();
                if (listener != null) {
                    listener.onRevealStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
                RevealAnimator.this.revealView.cancelReveal();
                if (listener != null) {
                    listener.onRevealCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    RevealAnimator.this.revealView.stopReveal();
                    if (listener != null) {
                        listener.onRevealEnd();
                    }
                }
            }
        });
    }

    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    /**
     * Read at each callback, so a listener set mid-run still gets the later events.
     */
    public void setListener(RevealAnimatorListener listener) {
        this.listener = listener;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }

    public boolean isRunning() {
        return animator.isRunning();
    }
}
