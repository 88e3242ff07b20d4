package com.obnolio.controller.views.progressbar;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.obnolio.controller.R;

import java.lang.ref.WeakReference;

/**
 * Circular progress ring. Up to the percent it shows a sweep gradient from the start color to the
 * current color, and the default color beyond that. Half-disc caps sit at both ends of the
 * progress.
 */
public class MagicProgressCircle extends View implements PercentProgress {

    private float percent;

    private int strokeWidth;

    private int startColor;
    private int endColor;
    private int defaultColor;

    // color at the current progress
    private int currentColor;

    /**
     * The gradient uses colors [start, current, default, default] at positions [0, p, p, 1]; the
     * two equal middle stops make a hard edge at p.
     */
    private int[] gradientColors;
    private int[] startEndColors;
    private int[] defaultColors;
    private float[] gradientPositions;
    private float[] fixedPositions;

    private Paint strokePaint;
    private Paint arcPaint;
    private Paint capPaint;

    private final RectF arcBounds = new RectF();

    // color components of the start color
    private int startRed;
    private int startGreen;
    private int startBlue;

    /**
     * Per-channel end minus start, each in [-255, 255]; alpha is ignored.
     */
    private int redDelta;
    private int greenDelta;
    private int blueDelta;

    /**
     * Created lazily by getSmoothHandler; setPercent and updateAppearance only forward values to
     * it once it exists.
     */
    private SmoothHandler smoothHandler;

    public MagicProgressCircle(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MagicProgressCircle(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    public MagicProgressCircle(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initAttributes(context, attributeSet);
    }

    @TargetApi(21)
    public MagicProgressCircle(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        initAttributes(context, attributeSet);
    }

    /**
     * Initialize default class values
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        // Outside edit mode the percent starts at -1, which onDraw treats like 0 and draws as the
        // default-only ring. The layout preview shows 0.6.
        float defaultProgress = -1f;

        if (isInEditMode()) defaultProgress = .6f;

        // 18 dp rounded to whole pixels, e.g. density 2.75 gives 49.5 + .5 = 50.
        int defaultWidth = (int) (18 * getResources().getDisplayMetrics().density + .5f);

		// Defaults, also for a view inflated from a layout; updateAppearance and the setters
		// change them.
		strokeWidth = defaultWidth;
		this.percent = defaultProgress;
		startColor = getResources().getColor(R.color.lib_core_ui_red_2);
		endColor = getResources().getColor(R.color.lib_core_ui_other_15);
		defaultColor = getResources().getColor(R.color.lib_core_ui_other_13);

        // initialize strokePaint
        strokePaint = new Paint();
        // The paints below read strokeWidth and startColor, so those values must be set before
        // this point.
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        // initialize capPaint with the start color
        capPaint = new Paint();
        capPaint.setColor(startColor);
        capPaint.setAntiAlias(true);
        capPaint.setStyle(Paint.Style.FILL);

        // initialize arcPaint
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);

        // calculate change in red, green, and blue from start to end
        computeColorDeltas();

        // gradient arrays are only used when the gradient is visible
        // initial array
        gradientColors = new int[]{
                startColor,
                currentColor,
                defaultColor,
                defaultColor,
        };

        // two-color array: start-end
        startEndColors = new int[]{
                startColor,
                endColor,
        };

        // two-color array: default only
        defaultColors = new int[]{
                defaultColor,
                defaultColor,
        };

        // initial array
        gradientPositions = new float[4];
        // The outer stops stay fixed at 0 and 1; onDraw writes the two middle stops each frame.
        gradientPositions[0] = 0;
        gradientPositions[3] = 1;

        // Shared by the full (start-end) and empty (default-only) two-color gradients.
        fixedPositions = new float[]{
                0,
                1,
        };
    }

    /**
     * Set the properties of the view
     */
    public void updateAppearance(final float percent,
                                 final int strokeWidth,
                                 final int startColor,
                                 final int endColor,
                                 final int defaultColor) {

        // set members
        this.percent = percent;
        this.strokeWidth = strokeWidth;
        this.startColor = startColor;
        this.endColor = endColor;
        this.defaultColor = defaultColor;

        // The smooth handler receives the value clamped to [0, 1].
        float lastSmoothPercent = Math.max(0f, Math.min(1f, percent));
        if (smoothHandler != null) {
            smoothHandler.updatePercent(lastSmoothPercent);
        }

        // Deltas must be recomputed after the new start and end colors are stored, because onDraw
        // derives the current color from them.
        computeColorDeltas();

        // update gradient arrays
        gradientColors[0] = startColor;

        // update start cap
        capPaint.setColor(startColor);

        // update start-end line
        startEndColors[0] = startColor;
        startEndColors[1] = endColor;

        // update default line
        gradientColors[2] = defaultColor;
        gradientColors[3] = defaultColor;

        // update default-only line
        defaultColors[0] = defaultColor;
        defaultColors[1] = defaultColor;

        // update strokePaint
        strokePaint.setStrokeWidth(strokeWidth);

        // force a screen redraw
        requestLayout();
        // requestLayout re-runs onMeasure so arcBounds follows the new stroke width; invalidate
        // redraws with the new colors.
        invalidate();
    }

    /**
     * Compute the difference in each color component from start to end
     */
    private void computeColorDeltas() {
        // get color components of end color
        int endRed    = (endColor & 0x00FF0000) >> 16;
        int endGreen  = (endColor & 0x0000FF00) >> 8;
        int endBlue   =  endColor & 0x000000FF;

        // get color components of start color
        startRed    = (startColor & 0x00FF0000) >> 16;
        // Start channels are kept as fields because computeCurrentColor adds the scaled deltas
        // back onto them.
        startGreen  = (startColor & 0x0000FF00) >> 8;
        startBlue   =  startColor & 0x000000FF;

        // calculate change in each color component
        redDelta   = endRed   - startRed;
        // Example: start red 200 and end red 50 give redDelta -150.
        greenDelta = endGreen - startGreen;
        blueDelta  = endBlue  - startBlue;
    }

    /**
     * Set the percent
     */
    @Override
    public void setPercent(float percent) {
        // ensure percent value is on the interval [0, 1]
        percent = Math.max(0f, Math.min(1f, percent));

        // The handler hears the clamped value even when it matches the current one; only the
        // redraw below depends on a change.
        float lastSmoothPercent = percent;
        if (smoothHandler != null) {
            smoothHandler.updatePercent(lastSmoothPercent);
        }

        // update percent
        if (this.percent != percent) {
            this.percent = percent;
            invalidate(); // force a redraw
        }
    }

    /**
     * Animation is delegated to SmoothHandler, which is created on first use.
     */
    public void setSmoothPercent(float percent) {
        getSmoothHandler().smoothTo(percent);
    }

    public void setSmoothPercent(float percent, long duration) {
        getSmoothHandler().smoothTo(percent, duration);
    }

    private SmoothHandler getSmoothHandler() {
        if (smoothHandler == null) {
            // The view is passed only through a WeakReference, which by itself does not keep the
            // view reachable.
            smoothHandler = new SmoothHandler(new WeakReference<PercentProgress>(this));
        }
        return smoothHandler;
    }

    /**
     * Get the circle's progress percent
     */
    @Override
    public float getPercent() {
        return percent;
    }

    /**
     * Set the start color
     * @param startColor
     */
    public void setStartColor(int startColor) {
        // update member
        if (this.startColor != startColor) {
            this.startColor = startColor;

            // update color deltas
            computeColorDeltas();

            // update gradient arrays
            gradientColors[0] = startColor;

            // update start cap
            capPaint.setColor(startColor);

            // update start-end line
            startEndColors[0] = startColor;

            invalidate();
        }
    }

    /**
     * Get the start color
     *
     * @return startColor
     */
    public int getStartColor() {
        return startColor;
    }

    /**
     * Set the end color
     *
     * @param endColor
     */
    public void setEndColor(int endColor) {
        // update member
        if (this.endColor != endColor) {
            // gradientColors has no end-color slot; its current-color slot is rebuilt in onDraw
            // from the deltas, so only the deltas and startEndColors change here.
            this.endColor = endColor;

            // update color deltas
            computeColorDeltas();

            // update start-end line
            startEndColors[1] = endColor;

            invalidate();
        }
    }

    /**
     * Get the end color
     *
     * @return endColor
     */
    public int getEndColor() {
        return endColor;
    }

    /**
     * Set the default color
     *
     * @param defaultColor
     */
    public void setDefaultColor(int defaultColor) {
        // update member
        if (this.defaultColor != defaultColor) {
            // Color deltas depend only on the start and end colors, so they are not recomputed
            // here.
            this.defaultColor = defaultColor;

            // update gradient arrays
            gradientColors[2] = defaultColor;
            gradientColors[3] = defaultColor;

            // update default-only line
            defaultColors[0] = defaultColor;
            defaultColors[1] = defaultColor;

            invalidate();
        }
    }

    /**
     * Get the default color
     *
     * @return defaultColor
     */
    public int getDefaultColor() {
        return defaultColor;
    }

    /**
     * Set the stroke width
     *
     * @param strokeWidth
     */
    public void setStrokeWidth(int strokeWidth) {
        // update member
        if (this.strokeWidth != strokeWidth) {
            // requestLayout leads to onMeasure, which rebuilds arcBounds for the caps from the new
            // width.
            this.strokeWidth = strokeWidth;

            // update strokePaint
            strokePaint.setStrokeWidth(strokeWidth);

            requestLayout();
        }
    }

    /**
     * Get the stroke width
     *
     * @return strokeWidth
     */
    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Compute the exact color along the gradient for any percent along the line
     */
    private void computeCurrentColor(float percent) {
        // Linear interpolation per channel, truncated toward zero: start red 200 with delta -150
        // at 0.5 gives 125.
        int redValue = (int) (redDelta * percent + startRed);
        redValue = redValue << 16;

        int greenValue = (int) (greenDelta * percent + startGreen);
        greenValue = greenValue << 8;

        int blueValue = (int) (blueDelta * percent + startBlue);

        // Each channel stays in [0, 255], so the shifted parts never overlap and adding equals
        // OR-ing. Subtracting 0x01000000 from the 24-bit sum wraps the alpha byte to 0xFF, e.g.
        // 0x007D7D7D becomes 0xFF7D7D7D.
        int colorEquation = redValue + greenValue + blueValue;

        // fully opaque alpha
        currentColor = colorEquation - 0x01000000;
    }

    /**
     * arcBounds is a square of side strokeWidth at top center, covering the ring's stroke at its
     * topmost point. For example, width 200 and stroke 36 give left 82, right 118, bottom 36.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // update the bounding box for the start arc
        arcBounds.left   = getMeasuredWidth() / 2 - (strokeWidth / 2);
        // The caps line up with the ring only when the view is square, since the ring centers on
        // height / 2 while the caps sit at y 0.
        arcBounds.top    = 0;
        arcBounds.right  = getMeasuredWidth() / 2 + (strokeWidth / 2);
        arcBounds.bottom = strokeWidth;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // save the canvas so it can be restored when done
        int svc = canvas.save();

        // center of the view
        int xCenter = getMeasuredWidth() / 2;
        int yCenter = getMeasuredHeight() / 2;

        // radius of the circle, inset by half the stroke width
        int radius = getMeasuredWidth() / 2 - strokeWidth / 2;

        /**
         * Clamp values just below 1 to 0.97
         */
        float tempPercent = percent;
        // Values in (0.97, 1) draw as 0.97, e.g. 0.99 puts the end cap at floor(349.2) - 1 = 348
        // degrees. Exactly 1 takes the full-ring branch instead.
        if (tempPercent > 0.97 && tempPercent < 1) {
            tempPercent = 0.97f;
        }

        // Paired with the restore after drawCircle, so the -90 rotation applies only to the
        // gradient ring, not to the caps.
        canvas.save();

        int[] colors;
        float[] positions;

        // the sweep gradient starts at the horizontal axis; rotate it to the top
        canvas.rotate(-90, xCenter, yCenter);

        /**
         * Apply one of the default-only, start-end, or start-default-end gradients
         */
        if (tempPercent < 1 && tempPercent > 0) {
            // selectively overwrite current color
            computeCurrentColor(tempPercent);

            // Refreshed every frame; the end cap below reuses the same currentColor, and both run
            // only for 0 < p < 1.
            gradientColors[1] = currentColor;

            // set up gradient arrays
            colors    = gradientColors;
            // Equal stops at p make the color jump from current to default at the progress point
            // instead of blending.
            gradientPositions[1] = tempPercent;
            gradientPositions[2] = tempPercent;
            positions = gradientPositions;
        }

        /**
         * Apply a start-end-only gradient
         */
        else if (tempPercent == 1) {
            // 100%: set start-end arrays
            colors    = startEndColors;
            // At exactly 1 the whole ring blends start to end with no default section.
            positions = fixedPositions;
        }

        /**
         * Apply a default-only gradient
         */
        else {
            // 0%: set default-only arrays
            colors    = defaultColors;
            // Reached for 0 and for any negative value, including the -1 startup default.
            positions = fixedPositions;
        }

        // sweep gradient around the view center
        SweepGradient sweepGradient = new SweepGradient(getMeasuredWidth() / 2, getMeasuredHeight() / 2, colors, positions);
        // A new shader is built every frame because the arrays change with the percent;
        // @SuppressLint covers this allocation.
        strokePaint.setShader(sweepGradient);

        // draw a circle with the strokePaint: gradient along stroke
        canvas.drawCircle(xCenter, yCenter, radius, strokePaint);

        canvas.restore();

        // Caps use the unrotated canvas, where arcBounds sits at 12 o'clock. The start cap is the
        // left half-disc in the start color. The end cap is the right half rotated clockwise to
        // floor(p * 360) - 1 degrees, e.g. 0.5 gives 179. At exactly 1 only the start cap is
        // drawn.
        if (tempPercent > 0) {
            // draw the end arcs: color at arc change with progress
            if (tempPercent < 1) {
                canvas.save();

                // apply the end arc paint with the color changing as progress grows
                arcPaint.setColor(currentColor);

                // end of the progress, one degree back
                float end = (float) Math.floor(tempPercent * 360) - 1;

                // rotate the canvas around the center of the view
                canvas.rotate(end, xCenter, yCenter);

                // arcBounds are computed in onMeasure
                canvas.drawArc(arcBounds, -90, 180, true, arcPaint);

                // restore previous rotation settings
                canvas.restore();
            }

            // draw the start arc in the start color
            canvas.save();

            // draw a half circle with capPaint at top center
            canvas.drawArc(arcBounds, 90, 180, true, capPaint);

            // restore doesn't apply to color changes, only to rotation
            canvas.restore();
        }

        // restore to the initial state
        canvas.restoreToCount(svc);
    }
}
