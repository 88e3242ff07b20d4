/*
 * Text view that wraps over any number of lines and adds density-scaled spacing between them.
 */
package com.obnolio.ubaby.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 多行文本：不限行数，行间距放宽。
 */
public class MultiLineTextView extends TextView {

    public MultiLineTextView(Context context) {
        this(context, null);
    }

    public MultiLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(false);
        // Adds 4dp of extra space per line in pixels, e.g. 8px at density 2, and keeps the 1.0
        // height multiplier.
        setLineSpacing(4 * getResources().getDisplayMetrics().density, 1.0f);
    }
}
