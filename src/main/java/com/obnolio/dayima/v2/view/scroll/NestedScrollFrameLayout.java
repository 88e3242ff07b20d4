/*
 * A FrameLayout subclass with no behavior of its own; each of its three constructors passes its
 * arguments straight to the matching FrameLayout constructor.
 */
package com.obnolio.dayima.v2.view.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NestedScrollFrameLayout extends FrameLayout  {

    public NestedScrollFrameLayout(Context context) {
        super(context);
    }

    public NestedScrollFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedScrollFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
