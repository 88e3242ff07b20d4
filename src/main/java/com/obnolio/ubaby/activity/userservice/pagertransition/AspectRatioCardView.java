/*
 * Keeps a CardView's height tied to its width: after normal measuring, the height is reset to
 * width times a fixed ratio. For example, a card measured 300 px wide becomes 360 px tall.
 */
package com.obnolio.ubaby.activity.userservice.pagertransition;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class AspectRatioCardView extends CardView {


    /**
     * This is the height-to-width factor. Any value of zero or below leaves the measurement from
     * CardView unchanged.
     */
    private float aspectRatio = 1.2f;


    public AspectRatioCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AspectRatioCardView(Context context) {
        this(context, null);
    }

    public AspectRatioCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);

            // The computed height is also written into the layout params, so later layout passes
            // see the same fixed height.
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }
    }

}
