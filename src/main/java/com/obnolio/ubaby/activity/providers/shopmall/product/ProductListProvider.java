/*
 * Supplies one list row that holds a product grid for a provider-based list adapter. The first
 * non-null bean creates a ProductGridAdapter in layout type 0, and that adapter is kept and reused
 * for every later bind; adapterData remembers that bean. Tapping a cell opens the product detail
 * screen for the product at that grid position and passes its id as "productId".
 */
package com.obnolio.ubaby.activity.providers.shopmall.product;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnolio.controller.adapter.ItemProvider;
import com.obnolio.dayima.v2.model.ProductModel;
import com.obnolio.dayima.v2.model.mall.ProductListData;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.productdetail.ProductNewDetailActivity;

public class ProductListProvider implements ItemProvider {
    /**
     * Created lazily from the first non-null bean and never replaced, so lists from later beans
     * are not shown.
     */
    ProductGridAdapter adapter;
    /** The bean whose product list the shared adapter shows. */
    ProductListData adapterData;

    @Override
    public View getView(View convertView, LayoutInflater inflater,final int position,Object bean) {

        final ViewHolder holder;
        final ProductListData data;
        // A new row also gets its top divider shown in white. Recycled rows keep that setting from
        // inflation.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.shoppingmall_recommend_product_layout,null);
            holder=new ViewHolder();
            convertView.findViewById(R.id.topdivid).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.topdivid).setBackgroundColor(Color.WHITE);
            holder.gridView = (GridView) convertView.findViewById(R.id.grid_view);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        if(bean!=null){
            data = (ProductListData)bean;
            // A later bean with a different list does not rebuild the adapter.
            if(adapter==null){
                adapter=new ProductGridAdapter(convertView.getContext(),data.productModels,0);
                adapterData=data;
            }
        }else {
            data=null;
        }
        // Reassigning only when the adapter differs avoids resetting the grid on each bind. Until
        // a bean has arrived, the grid has no adapter.
        if(adapter!=null && holder.gridView.getAdapter()!=adapter){
            holder.gridView.setAdapter(adapter);
        }
        // Set again on every bind. A click indexes the product list the shared adapter shows
        // by grid position.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductModel model = adapterData.productModels.get(position);
                Intent intent = new Intent(ApplicationManager.getContext(), ProductNewDetailActivity.class);
                intent.putExtra("productId",model.id);
                // Starts the activity through MiscUtils.startNewTask with the application context
                // rather than the row's context.
                MiscUtils.startNewTask(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getViewType() {
        // Row type 0 for the enclosing list adapter.
        return 0;
    }

    public class ViewHolder{
        GridView gridView;
    }

}
