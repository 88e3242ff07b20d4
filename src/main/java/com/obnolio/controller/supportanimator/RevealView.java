/*
 * Contract of a layout that clips one child to a circle: the animator sets the target, starts the
 * reveal, feeds radii, then stops or cancels it.
 */
package com.obnolio.controller.supportanimator;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 能把一个子view按圆形裁剪显示的布局
 */
public interface RevealView {

    void startReveal();

    void stopReveal();

    void cancelReveal();

    void setRevealRadius(float radius);

    float getRevealRadius();

    void setRevealTarget(RevealTarget revealTarget);

    /**
     * 被显示的子view和圆心（布局内坐标）
     */
    class RevealTarget {
        public final int centerX;
        public final int centerY;
        /**
         * Weak, so a pending target doesn't keep a removed view alive; getView returns null once
         * it is collected.
         */
        private final WeakReference<View> target;

        public RevealTarget(View target, int centerX, int centerY) {
            this.target = new WeakReference<View>(target);
            this.centerX = centerX;
            this.centerY = centerY;
        }

        public View getView() {
            return target.get();
        }
    }
}
