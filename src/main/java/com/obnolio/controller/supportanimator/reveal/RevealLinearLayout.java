/*
 * Gives a LinearLayout the same circular reveal behaviour: while revealing is set, the child
 * returned by the target is clipped to a circle of revealRadius around the target's centre. The
 * other children draw normally. Calls must come in the order setRevealTarget, startReveal,
 * setRevealRadius, then stopReveal or cancelReveal.
 */
package com.obnolio.controller.supportanimator.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.obnolio.controller.supportanimator.RevealView;
import com.obnolio.controller.supportanimator.RevealView.RevealTarget;

public class RevealLinearLayout extends LinearLayout implements RevealView {

    /**
     * Holds the target's hit rectangle from the latest radius change, so stopReveal can repaint
     * exactly that region.
     */
    private final Rect hitRect = new Rect();
    private RevealTarget revealTarget;
    /**
     * One path reused for every frame; reset clears the previous circle before the new one is
     * added.
     */
    private Path clipPath = new Path();

    private float revealRadius;
    private boolean revealing;

    public RevealLinearLayout(Context context) {
        this(context, null);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    public void startReveal() {
        revealing = true;
    }

    @Override
    public void stopReveal() {
        revealing = false;
        invalidate(hitRect);
    }

    @Override
    public void cancelReveal() {
        stopReveal();
    }

    @Override
    public void setRevealRadius(float radius) {
        this.revealRadius = radius;
        revealTarget.getView().getHitRect(hitRect);
        // Only the target's bounds are invalidated, so each animation step redraws just that
        // child's area.
        invalidate(hitRect);
    }

    @Override
    public float getRevealRadius() {
        return revealRadius;
    }

    @Override
    public void setRevealTarget(RevealTarget revealTarget) {
        this.revealTarget = revealTarget;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean more;
        // While no reveal is running the short-circuit skips revealTarget, so a null target is
        // harmless here.
        if (revealing && child == revealTarget.getView()) {
            final int save = canvas.save();
            clipPath.reset();
            clipPath.addCircle(revealTarget.centerX, revealTarget.centerY, revealRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            more = super.drawChild(canvas, child, drawingTime);
            // Restores the canvas to the saved count so the circle does not clip the siblings
            // drawn next.
            canvas.restoreToCount(save);
        } else {
            more = super.drawChild(canvas, child, drawingTime);
        }
        return more;
    }
}
