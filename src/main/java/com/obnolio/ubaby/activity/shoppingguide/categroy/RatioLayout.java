/*
 * A FrameLayout that, when its width is fixed exactly and its height is not, measures its height
 * from the width and a ratio read from a styled attribute. Otherwise it measures as a plain
 * FrameLayout.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obnolio.ubaby.R;

public class RatioLayout extends FrameLayout {
    private float ratio;

    public RatioLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    private void parseAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RatioLayout);
        // Reads the first attribute of the RatioLayout styleable. A missing value gives 0, which
        // turns the ratio sizing off in onMeasure.
        ratio = a.getFloat(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int width = widthSize - getPaddingRight() - getPaddingLeft();
        // Padding is taken off the width, the result is divided by the ratio, and the vertical
        // padding is added back. Example: an exact width of 300, no padding and a ratio of 1.5
        // give an exact height of 200. In any other mode pairing the original height spec is
        // passed through.
        super.onMeasure(widthMeasureSpec, (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY && ratio != 0) ? MeasureSpec
                .makeMeasureSpec((int) (width / ratio + getPaddingBottom() + getPaddingTop()), MeasureSpec.EXACTLY)
                : heightMeasureSpec);
    }
}
