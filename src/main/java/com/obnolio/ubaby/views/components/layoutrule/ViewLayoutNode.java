/*
 * Measures one child view from its width and height rule nodes, then writes the view's actual
 * measured size back into those nodes so later expressions see the real size. computeSize returns
 * 0, so this node's own size is 0.
 */
package com.obnolio.ubaby.views.components.layoutrule;

import android.view.View;
import android.view.ViewGroup;

public class ViewLayoutNode extends BaseLayoutNode implements LayoutNode {
    /**
     * Same view the base class holds, kept for direct access.
     */
    private View view;
    private LayoutNode widthNode;
    private LayoutNode heightNode;

    public ViewLayoutNode(View view, LayoutNode widthNode, LayoutNode heightNode) {
        super(view);
        this.view = view;
        this.widthNode = widthNode;
        this.heightNode = heightNode;
    }

    @Override
    protected int computeSize(LayoutContext context) {
        this.widthNode.measure(context);
        this.heightNode.measure(context);
        int width = widthNode.getMeasuredSize();
        int height = heightNode.getMeasuredSize();

        int widthMeasureSpec = 0;
        int heightMeasureSpec = 0;
        ViewGroup parentView = context.getParentView();
        ViewGroup.LayoutParams lp = this.view.getLayoutParams();
        // A rule value equal to MATCH_PARENT (-1) defers to the parent spec minus padding and to
        // the view's layout params. For example, parent EXACTLY 1080 with 32 px padding per side
        // and lp.width MATCH_PARENT gives EXACTLY 1016. Any other value is imposed exactly.
        if (width == ViewGroup.LayoutParams.MATCH_PARENT) {
            widthMeasureSpec = ViewGroup.getChildMeasureSpec(context.getWidthMeasureSpec(), parentView.getPaddingLeft() + parentView.getPaddingRight(),
                    lp.width);
        } else {
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        }

        if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
            heightMeasureSpec = ViewGroup.getChildMeasureSpec(context.getHeightMeasureSpec(), parentView.getPaddingTop() + parentView.getPaddingBottom(),
                    lp.height);
        } else {
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        }

        // The view's own measured width and height may differ from the requested specs; those are
        // the values stored back.
        this.view.measure(widthMeasureSpec, heightMeasureSpec);

        ((BaseLayoutNode) this.widthNode).setMeasuredSize(view.getMeasuredWidth());
        ((BaseLayoutNode) this.heightNode).setMeasuredSize(view.getMeasuredHeight());

        return 0;
    }
}
