/*
 * Builds a RevealAnimator for a view whose direct parent is a RevealView, with the centre in the
 * parent's coordinates.
 */
package com.obnolio.controller.supportanimator;

import android.view.View;
import android.view.ViewParent;

/**
 * 为一个放在 RevealView 里的view创建圆形显示动画
 */
public class RevealAnimatorFactory {

    public static RevealAnimator create(View view, int centerX, int centerY, float startRadius, float endRadius) {
        ViewParent parent = view.getParent();
        // Only the direct parent counts; a RevealView further up still throws.
        if (!(parent instanceof RevealView)) {
            throw new IllegalArgumentException("View must be inside a RevealView");
        }
        return new RevealAnimator((RevealView) parent, new RevealView.RevealTarget(view, centerX, centerY),
                startRadius, endRadius);
    }
}
