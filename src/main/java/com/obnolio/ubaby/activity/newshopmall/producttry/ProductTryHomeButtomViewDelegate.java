/*
 * Binds the footer row for state type 6, which offers two entry points. Tapping fl_try_old opens
 * ProductTryOldListActivity. Tapping fl_try_zs opens a WebIntent whose from type is
 * "experienceInvestment". Both listeners are attached anew on every bind, replacing the previous
 * ones, and the bound item's data is never read.
 */
package com.obnolio.ubaby.activity.newshopmall.producttry;

import android.content.Intent;
import android.view.View;

import com.obnolio.controller.apinew.httpresult.IBaseBean;
import com.obnolio.controller.pulltorecycer.IRecycleItemView;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.web.WebIntent;

/**
 * 底部的过往试用与招商入口
 */

@Deprecated
public class ProductTryHomeButtomViewDelegate implements IRecycleItemView<IBaseBean> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.view_tryout_list_buttom;
    }

    @Override
    public boolean isForViewType(IBaseBean item, int position) {
        return item.getStateType()==6;
    }
    @Override
    public void convert(RecycleViewHolder holder, IBaseBean iBaseBean, int position) {
        // A null holder skips binding entirely; no item check is needed because the item is
        // unused.
        if(holder != null) {
            holder.itemView.findViewById(R.id.fl_try_old).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both launches use the application context rather than a view's context.
                    Intent zsTryIntent = new Intent(ApplicationManager.getContext(), ProductTryOldListActivity.class);
                    Misc.startActivity(zsTryIntent);
                }
            });
            //招商新闻
            holder.itemView.findViewById(R.id.fl_try_zs).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebIntent webIntent=new WebIntent(ApplicationManager.getContext());
                    webIntent.setFromType("experienceInvestment");
                    Misc.startActivity(webIntent);
                }
            });
        }
    }



    /**
     * No setup at creation; listeners are attached in convert.
     */
    @Override
    public void onCreateView(RecycleViewHolder holder) {

    }
}
