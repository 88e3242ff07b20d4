/*
 * Node whose measured size is a preset number, 0 until setFixedSize is called; it never reads the
 * context.
 */
package com.obnolio.ubaby.views.components.layoutrule;

import android.view.View;

public class FixedLayoutNode extends BaseLayoutNode implements LayoutNode {
    private int fixedSize = 0;

    public void setFixedSize(int size) {
        this.fixedSize = size;
    }

    public FixedLayoutNode(View view) {
        super(view);
    }

    @Override
    protected int computeSize(LayoutContext context) {
        return this.fixedSize;
    }
}
