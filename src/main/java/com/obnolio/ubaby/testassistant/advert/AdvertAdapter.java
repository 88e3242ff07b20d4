/*
 * Card-based RecyclerView adapter for advert and section models. Each model is added to the base
 * card adapter's list. At bind time, the base binding runs first and then the model's update hook
 * fills the row view. Stable ids are switched on at construction, before any models are added.
 */
package com.obnolio.ubaby.testassistant.advert;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardAdapter;
import com.obnolio.controller.pulltorecycer.lokubuka.BaseCardModel;
import com.obnolio.controller.pulltorecycer.lokubuka.CardViewHolder;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;

import java.util.Collection;

public class AdvertAdapter extends BaseCardAdapter {

    public AdvertAdapter() {
        setHasStableIds(true);
    }
    
    @Override
    public CardViewHolder onCreateCardViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(parent, viewType);
    }
    
    @Override
    protected void onBindCard(CardViewHolder vh, BaseCardModel<?> rowData, int position) {
        super.onBindCard(vh, rowData, position);
        // Runs after the base binding so the model sees the bound view, and receives the row's
        // adapter position.
        rowData.update(position, vh.itemView);
    }
    
    public void addItems(ModelList listModels) {
        this.addModels((Collection) listModels);
        
    }
    
    public void setItems(ModelList listModels) {
        // Adds the models on top of any already held, the same as addItems.
        this.addModels((Collection) listModels);
    }
    
    public void addSection(BaseCardModel<?> model) {
        this.addModel(model);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Routes the framework's holder creation to the card holder factory.
        return onCreateCardViewHolder(parent, viewType);
    }
}
