/*
 * An ordered ArrayList of models whose add, insert and remove helpers delegate to the list's own
 * methods; BaseCardAdapter.setModels takes one.
 */
package com.obnolio.controller.pulltorecycer.lokubuka;

import java.util.ArrayList;

/**
 * The models of a card list, in order.
 */
public class ModelList extends ArrayList<EpoxyModel<?>> {

    public void addModel(EpoxyModel<?> model) {
        add(model);
    }

    public void insertModel(int index, EpoxyModel<?> model) {
        add(index, model);
    }

    public EpoxyModel<?> removeModel(int index) {
        return remove(index);
    }
}
