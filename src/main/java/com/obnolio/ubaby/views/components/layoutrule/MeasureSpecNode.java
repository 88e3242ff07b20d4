/*
 * Sizes the parent container from the context's width and height measure specs and writes the
 * results into two other nodes, widthNode and heightNode. In EXACTLY mode it takes the spec size.
 * Otherwise it derives the size from already-measured child rules, capped by the spec size under
 * AT_MOST. computeSize returns 0, so this node's own size is 0.
 */
package com.obnolio.ubaby.views.components.layoutrule;

import android.graphics.Point;
import android.view.View;

import com.obnolio.ubaby.views.components.TagRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MeasureSpecNode extends BaseLayoutNode implements LayoutNode {
    private LayoutNode widthNode;
    private LayoutNode heightNode;

    public MeasureSpecNode(View view, LayoutNode widthNode, LayoutNode heightNode) {
        super(view);
        this.widthNode = widthNode;
        this.heightNode = heightNode;
    }

    @Override
    protected int computeSize(LayoutContext context) {
        // Measuring both nodes first sets their measured flags; the sizes they compute are
        // overwritten at the end of this method.
        this.widthNode.measure(context);
        this.heightNode.measure(context);

        Point pt = null;
        int width = 0;
        int height = 0;

        int widthSpec = context.getWidthMeasureSpec();
        int heightSpec = context.getHeightMeasureSpec();
        switch (View.MeasureSpec.getMode(widthSpec)) {
        case View.MeasureSpec.AT_MOST:
            // Example: AT_MOST 400 with children reaching 520 gives 400, and children reaching 300
            // give 300.
            pt = computeChildrenBounds(context);
            width = Math.min(pt.x, View.MeasureSpec.getSize(widthSpec));
            break;
        case View.MeasureSpec.UNSPECIFIED:
            pt = computeChildrenBounds(context);
            width = pt.x;
            break;
        case View.MeasureSpec.EXACTLY:
            width = View.MeasureSpec.getSize(widthSpec);
            break;
        }

        switch (View.MeasureSpec.getMode(heightSpec)) {
        case View.MeasureSpec.AT_MOST:
            // Child bounds are built at most once per call; they are reused here if the width
            // branch already computed them.
            if (pt == null) {
                pt = computeChildrenBounds(context);
            }
            height = Math.min(pt.y, View.MeasureSpec.getSize(heightSpec));
            break;
        case View.MeasureSpec.UNSPECIFIED:
            if (pt == null) {
                pt = computeChildrenBounds(context);
            }
            height = pt.y;
            break;
        case View.MeasureSpec.EXACTLY:
            height = View.MeasureSpec.getSize(heightSpec);
            break;
        }

        ((BaseLayoutNode) this.widthNode).setMeasuredSize(width);
        ((BaseLayoutNode) this.heightNode).setMeasuredSize(height);

        return 0;
    }

    private Point computeChildrenBounds(LayoutContext context) {
        // One view can own several nodes, so views are deduplicated before each one's rules are
        // read.
        List<LayoutNode> nodes = context.getNodes();

        int width = 0;
        int height = 0;
        List<View> childs = new ArrayList<View>();
        // With no node list the bounds are (0, 0).
        if (nodes == null) {
            return new Point(width, height);
        }

        for (LayoutNode node : nodes) {
            View child = node.getView();
            if (!childs.contains(child)) {
                childs.add(child);
            }
        }

        for (View view : childs) {
            TagRelativeLayout.LayoutRules rules = context.getRules(view);
            if (rules.getWidthNode().isMeasured()) {
                // A child's right edge is its width plus its left offset when that offset is
                // measured; for example, left 20 and width 100 reach 120. A child whose width node
                // is unmeasured is skipped, and the same rule applies to height with top.
                width = Math.max(rules.getWidthNode().getMeasuredSize() + (rules.getLeftNode().isMeasured() ? rules.getLeftNode().getMeasuredSize() : 0), width);
            }
            if (rules.getHeightNode().isMeasured()) {
                height = Math.max(rules.getHeightNode().getMeasuredSize() + (rules.getTopNode().isMeasured() ? rules.getTopNode().getMeasuredSize() : 0), height);
            }
        }
        return new Point(width, height);
    }

}
