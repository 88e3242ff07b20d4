/*
 * Supplies the recommended-products block as a grid view backed by one RecommendProductAdapter in
 * recommend mode. That adapter is built from the first non-null ProductListData this provider is
 * bound with. Later binds reuse that adapter and its data. Tapping a cell opens
 * ProductNewDetailActivity with the tapped product's id.
 */
package com.obnolio.ubaby.activity.providers.shopmall.viewprovider;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.controller.viewprovider.IViewProvider;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.mall.ProductListData;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;

/**
 * 推荐商品
 *
 */

public class RecommendProductViewProvider implements IViewProvider {

    /**
     * Created once and kept for the life of this provider, then shared by every view it binds.
     */
    RecommendProductAdapter adapter;
    /**
     * Holds the data the adapter was built from; clicks look up positions here rather than in the
     * data of the current bind.
     */
    private ProductListData adapterData;
    @Override
    public int getStateType() {
        return 0;
    }

    @Override
    public View getItemView(View view, LayoutInflater inflater, int parentPosition, Object data) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate( R.layout.shoppingmall_recommend_product_layout, null);
            // The top divider is shown and painted white only when the view is first inflated.
            view.findViewById(R.id.topdivid).setVisibility(View.VISIBLE);
            view.findViewById(R.id.topdivid).setBackgroundColor(Color.WHITE);
            holder.productGidView = (GridView) view.findViewById(R.id.grid_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ProductListData finalGroupBean = null;
        if(data!=null) {
            finalGroupBean = (ProductListData) data;
            // Only the first non-null data builds the adapter; data passed in later binds is cast
            // but not otherwise used.
            if (adapter == null) {
                adapter = new RecommendProductAdapter(view.getContext(), finalGroupBean.productModels, 0);
                adapterData = finalGroupBean;
            }
            // Comparing before setting avoids resetting the grid each time the same view is
            // rebound.
            if (holder.productGidView.getAdapter() != adapter) {
                holder.productGidView.setAdapter(adapter);
            }
        }
        final ProductListData finalGroupBean1 = adapterData;
        // Replaced on every bind; clicks read productModels from the data the adapter was built from.
        holder.productGidView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list, which is the productModels list held by
                // adapterData.
                ProductModel productModel = finalGroupBean1.productModels.get(position);
                Intent intent = new Intent(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                // The detail screen receives the product id under the "productId" key.
                intent.putExtra("productId", productModel.id);
                Misc.startActivity(intent);
            }
        });
        return view;
    }

    public class ViewHolder {
        GridView productGidView;
    }
}
