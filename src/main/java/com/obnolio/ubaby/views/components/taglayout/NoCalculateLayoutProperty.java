/*
 * Tag layout property that does no real calculation: calcuateInternal always returns the fixed
 * value set through setDefault, which is 0 until it is set.
 */
package com.obnolio.ubaby.views.components.taglayout;

import android.view.View;

public class NoCalculateLayoutProperty extends AbstractTagLayoutProperty implements ITagLayoutProperty {

    private int defaultValue = 0;

    public NoCalculateLayoutProperty(View owner) {
        super(owner);
    }

    public void setDefault(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected int calcuateInternal(TagLayoutContext context) {
        return defaultValue;
    }
}
