/*
 * Multi-type RecyclerView adapter for BaseListVideoBean rows. The context-only constructor
 * registers six item delegates, and each delegate's isForViewType decides which rows it renders.
 * View holder creation first offers the view type to the header and footer handling. Otherwise it
 * inflates the layout the delegate manager maps to that type, attaches the listeners and then
 * calls the delegate's onCreate hook.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.obnolio.controller.pulltorecycer.MultiRecycleAdapter;
import com.obnolio.controller.pulltorecycer.RecycleViewHolder;
import com.obnolio.ubaby.views.tabs.shopping.ui.NSpecialSubjectVideoViewDelegate;
import com.obnolio.ubaby.views.tabs.shopping.ui.NSpecialTryBoxVideoViewDelegate;
import com.obnolio.ubaby.views.tabs.shopping.ui.NSpecialVideoAdvertViewDelegate;
import com.obnolio.ubaby.views.tabs.shopping.ui.NSpecialVideoTryViewDelegate;
import com.obnolio.ubaby.views.tabs.shopping.ui.NSpecialVieoTabViewDelegate;
import com.obnolio.ubaby.views.tabs.shopping.ui.NVideoAdvertViewDelegate;

import java.util.List;

public class ShoppingVideoAdapter extends MultiRecycleAdapter<BaseListVideoBean, RecycleViewHolder> {
    /**
     * 初始化
     */

    public ShoppingVideoAdapter(Context context, List<BaseListVideoBean> datas) {
        // This constructor registers no delegates of its own, so any row layouts must be added by
        // the caller.
        super(context, datas);
    }

    @Override
    public RecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A non-null result means the view type belongs to a header or footer, and that holder is
        // returned as is.
        RecycleViewHolder viewHolder = createHeaderFooterViewHolder(parent, viewType);
        if (viewHolder != null) return viewHolder;

        int layoutId = mItemViewDelegateManager.getItemViewLayoutId(viewType);
        RecycleViewHolder holder = RecycleViewHolder.createViewHolder(mContext, parent, layoutId);
        // Listeners are set before the delegate's onCreate hook runs on the new holder.
        setListener(parent, holder, viewType);
        mItemViewDelegateManager.onCreate(holder, viewType);
        return holder;
    }

    public ShoppingVideoAdapter(Context context) {
        super(context);
        // Registering these six delegates lets this adapter render those row kinds without further
        // setup.
        addItemViewDelegate(new NSpecialVieoTabViewDelegate());
        addItemViewDelegate(new NSpecialVideoTryViewDelegate());
        addItemViewDelegate(new NSpecialVideoAdvertViewDelegate());
        addItemViewDelegate(new NSpecialSubjectVideoViewDelegate());
        addItemViewDelegate(new NSpecialTryBoxVideoViewDelegate());
        addItemViewDelegate(new NVideoAdvertViewDelegate());
    }
}
