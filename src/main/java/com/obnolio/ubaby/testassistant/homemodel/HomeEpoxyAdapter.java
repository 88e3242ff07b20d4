/*
 * Epoxy adapter for the home page models with stable ids; holders are created from the view type
 * used as a layout resource, and every bind also hands the model its position and item view.
 */
package com.obnolio.ubaby.testassistant.homemodel;

import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyAdapter;
import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyModel;
import com.obnolio.controller.pulltorecycer.lokubuka.EpoxyViewHolder;
import com.obnolio.controller.pulltorecycer.lokubuka.ModelList;

public class HomeEpoxyAdapter extends EpoxyAdapter {

    public HomeEpoxyAdapter() {
        super();
        setHasStableIds(true);//需要稳定的id
    }

    @Override
    public EpoxyViewHolder onCreateViewHolder(ViewGroup parent, int layoutRes) {
        return new EpoxyViewHolder(parent, layoutRes);
    }

    @Override
    protected void onModelBound(EpoxyViewHolder holder, EpoxyModel<?> model, int position) {
        super.onModelBound(holder, model, position);
        // Runs after the base bind, so update sees the already bound view.
        model.update(position, holder.itemView);//把位置和绑定的view交给model刷新
    }

    public void setModels(ModelList list) {
        // Appends the models like addAllModels; existing models are kept.
        addModels(list);
    }

    public void insertModelAfter() {

    }

    /**
     * 可以不用指定位置
     */
    public void addAllModels(ModelList list) {
        addModels(list);
    }

    /**
     * 删除指定model之后的所有数据
     */
    public void clearAllAfterModel(EpoxyModel<?> model) {
        removeAllAfterModel(model);
    }

}
