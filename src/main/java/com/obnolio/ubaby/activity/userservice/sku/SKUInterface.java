/*
 * Declares two callbacks, each given an array of attribute value strings.
 */
package com.obnolio.ubaby.activity.userservice.sku;

public interface SKUInterface {
    void selectedAttribute(String[] attrValues);

    void uncheckAttribute(String[] attrValues);
}
