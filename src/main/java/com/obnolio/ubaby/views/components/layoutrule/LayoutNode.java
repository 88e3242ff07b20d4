/*
 * Contract the layout-rule code uses to measure nodes and walk their dependents; BaseLayoutNode
 * implements every method.
 */
package com.obnolio.ubaby.views.components.layoutrule;

import android.view.View;

import java.util.List;

public interface LayoutNode {
    boolean areDependenciesMeasured();

    void resetMeasured();

    boolean isMeasured();

    void measure(LayoutContext context);

    int getMeasuredSize();

    List<LayoutNode> getDependents();

    String getTag();

    View getView();

}
