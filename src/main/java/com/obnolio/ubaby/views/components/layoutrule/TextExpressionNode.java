/*
 * Turns a text expression, stored as the node's tag, into a pixel size. computeSize finds numeric
 * terms with a regex and folds them left to right with + and -. parseTerm converts each term to
 * pixels, either by scaling dp with screen density or by taking a percentage of a view's measured
 * width, height, left or top.
 */
package com.obnolio.ubaby.views.components.layoutrule;

import android.view.View;

import com.obnolio.ubaby.views.components.TagRelativeLayout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextExpressionNode extends BaseLayoutNode implements LayoutNode {

    public TextExpressionNode(View view, String exp) {
        super(view, exp);
    }

    @Override
    protected int computeSize(LayoutContext context) {
        String value = this.getTag();
        // A term is integer digits, optionally followed by a letter w, h, l or t, a percent sign
        // and a word naming the target.
        Pattern expressPattern = Pattern.compile("(\\d+([whlt]%\\w*)*)");

        Matcher m = expressPattern.matcher(value);
        float computeResult = 0.0f;
        int lastIndex = 0;
        while (m.find()) {
            String group = m.group();
            // The text between the previous term and this one is the operator. Anything other than
            // + or -, including the empty text before the first term, replaces the running result
            // instead of combining with it.
            String operator = value.substring(lastIndex, m.start()).trim();
            if (operator.equals("+")) {
                computeResult = computeResult + parseTerm(context, group);
            } else if (operator.equals("-")) {
                computeResult = computeResult - parseTerm(context, group);
            } else {
                computeResult = parseTerm(context, group);
            }
            lastIndex = m.end();
        }
        // Example at density 2 with a 720 px parent width: "50 + 10w%p" gives 100 + 72 = 172. The
        // float is truncated, and text with no term yields 0.
        return (int) computeResult;
    }

    // A term is either a plain dp value or "<percent><w|h|l|t>%<target>", relative to a view's rule
    private float parseTerm(LayoutContext context, String term) {
        float result = 0f;

        int relativeIndex = term.indexOf("%");
        if (relativeIndex < 0) {
            result = Float.parseFloat(term) * context.getParentView().getContext().getResources().getDisplayMetrics().density;
        } else {
            String relativeTo = term.substring(relativeIndex + 1);
            String relativePosition = term.substring(relativeIndex - 1, relativeIndex);
            float percent = Float.parseFloat(term.substring(0, relativeIndex - 1));

            View toView = null;

            // Target "p" is the parent and an empty target is this node's own view. Any other name
            // is mapped to an id and looked up under the parent.
            if (!((relativeTo == null) || (relativeTo.length() == 0))) {
                if (relativeTo.equals("p")) {
                    toView = context.getParentView();
                } else {
                    int id = context.getViewId(relativeTo);
                    toView = context.getParentView().findViewById(id);
                }
            } else {
                toView = getView();
            }

            TagRelativeLayout.LayoutRules toViewRules = context.getRules(toView);

            // The target's stored size is read as it is, so the target must have been measured
            // earlier for the result to mean anything.
            if (relativePosition.equals("w")) {
                result = (float) toViewRules.getWidthNode().getMeasuredSize() * percent / 100f;
            } else if (relativePosition.equals("h")) {
                result = (float) toViewRules.getHeightNode().getMeasuredSize() * percent / 100f;
            } else if (relativePosition.equals("l")) {
                result = (float) toViewRules.getLeftNode().getMeasuredSize() * percent / 100f;
            } else {
                result = (float) toViewRules.getTopNode().getMeasuredSize() * percent / 100f;
            }
        }

        return result;
    }

}
