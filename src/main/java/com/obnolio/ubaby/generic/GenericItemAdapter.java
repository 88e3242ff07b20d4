/*
 * Restricts GenericAdapter so its element type must extend Item.
 */
package com.obnolio.ubaby.generic;

import com.obnolio.ubaby.model.Item;

public abstract class GenericItemAdapter<EItem extends Item> extends
        GenericAdapter<EItem> {
}
