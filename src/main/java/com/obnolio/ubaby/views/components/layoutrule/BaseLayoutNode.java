/*
 * Shared base for the layout-rule nodes. Each node wraps a view, records the nodes it depends on
 * and the nodes that depend on it, and caches one measured integer with a measured flag. measure()
 * runs the subclass's computeSize and sets the flag. resetMeasured clears the flag so a new pass
 * can recompute. areDependenciesMeasured lets a caller check, before measuring this node, that
 * every dependency has been measured in the current pass.
 */
package com.obnolio.ubaby.views.components.layoutrule;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLayoutNode {
    private View view;
    /**
     * Both lists stay null until the first add call creates them.
     */
    protected List<LayoutNode> dependencies;
    protected List<LayoutNode> dependents;
    private int measuredSize;
    private boolean measured;
    /**
     * Set only by the two-argument constructor; TextExpressionNode keeps its expression here.
     */
    protected String tag;

    public BaseLayoutNode(View view) {
        this.view = view;
    }

    public BaseLayoutNode(View view, String tag) {
        this.view = view;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * The contains check (equals) keeps one entry even if the same node is added repeatedly;
     * addDependent follows the same rule.
     */
    public void addDependency(LayoutNode dependentNode) {
        if (dependencies == null) {
            dependencies = new ArrayList<LayoutNode>();
        }
        if (!dependencies.contains(dependentNode)) {
            dependencies.add(dependentNode);
        }
    }

    public void addDependent(LayoutNode dependentNode) {
        if (dependents == null) {
            dependents = new ArrayList<LayoutNode>();
        }
        if (!dependents.contains(dependentNode)) {
            dependents.add(dependentNode);
        }
    }

    /**
     * Returns true when no dependency was ever added, because a null list skips the loop.
     */
    public boolean areDependenciesMeasured() {
        if (dependencies != null) {
            for (LayoutNode node : dependencies) {
                if (!node.isMeasured()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void resetMeasured() {
        this.measured = false;
    }

    public boolean isMeasured() {
        return measured;
    }

    /**
     * Stores whatever computeSize returns as this node's size. Nodes that size other nodes return
     * 0 here and write into those nodes through setMeasuredSize.
     */
    public void measure(LayoutContext context) {
        this.measuredSize = computeSize(context);
        this.measured = true;
    }

    public int getMeasuredSize() {
        return this.measuredSize;
    }

    protected void setMeasuredSize(int measuredSize) {
        this.measuredSize = measuredSize;
    }

    protected abstract int computeSize(LayoutContext context);

    /**
     * Returns null if addDependent was never called.
     */
    public List<LayoutNode> getDependents() {
        return dependents;
    }

    public View getView() {
        return view;
    }

}
