/*
 * A bare Android View subclass with no drawing or state, creatable from code or XML.
 */
package com.obnolio.ubaby.views.home.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class HomeHeaderView extends View {

    public HomeHeaderView(Context context) {
        // Passes null attributes so both constructors share one superclass call.
        this(context, null);
    }

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
