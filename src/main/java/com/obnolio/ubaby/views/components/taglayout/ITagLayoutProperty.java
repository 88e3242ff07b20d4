package com.obnolio.ubaby.views.components.taglayout;

import android.view.View;

import java.util.List;

/**
 * A numeric layout value owned by one view, linked to parent and child properties, and filled in
 * through calculate with a shared context.
 */
public interface ITagLayoutProperty {

    void calculate(TagLayoutContext context);

    /**
     * Get the value of this property.
     */
    int getValue();

    /**
     * Get children properties.
     *
     * @return children properties
     */
    List<ITagLayoutProperty> getChildren();

    /**
     * Get parent properties.
     *
     * @return parent properties
     */
    List<ITagLayoutProperty> getParents();

    /**
     * Return value ready or not.
     */
    boolean isValueReady();

    /**
     * Return can calcuate or not.
     */
    boolean canCalcuate();

    /**
     * Get view.
     */
    View getOwner();

    /**
     * Get expression.
     */
    String getExpression();

    void invalidte();
}
