package com.obnolio.controller.skin;

import android.content.res.TypedArray;
import android.util.SparseIntArray;

/**
 * The resource ids a view's attributes named when it was inflated, keyed by attribute id, so a
 * skin change can resolve them again.
 */
public class AttrIdCache {

    private final SparseIntArray resourceIds = new SparseIntArray();

    /**
     * Records, for each attribute of the styleable that the array holds, the resource it names.
     */
    public void storeResourceIds(TypedArray a, int[] styleable) {
        for (int i = 0; i < styleable.length; i++) {
            if (a.hasValue(i)) {
                int resId = a.getResourceId(i, 0);
                if (resId != 0) {
                    resourceIds.put(styleable[i], resId);
                }
            }
        }
    }

    /**
     * The resource id recorded for an attribute id, or 0.
     */
    public int getResourceId(int attrId) {
        return resourceIds.get(attrId, 0);
    }
}
