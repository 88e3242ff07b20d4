/*
 * Caches the product image, title and price views of one grid cell so the adapter can fill them
 * without repeated lookups; rootView is the view that gets sized and receives clicks.
 */
package com.obnolio.ubaby.views.tabs.shopping.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.ubaby.R;

public class GridItemHolder extends RecyclerView.ViewHolder{
    public View rootView;
    ImageView productImage;
    TextView titleText;
    TextView priceText;
    public GridItemHolder(View itemView) {
        super(itemView);
        productImage=itemView.findViewById(R.id.childProductImgIV);
        titleText=itemView.findViewById(R.id.childProductTxt);
        priceText=itemView.findViewById(R.id.childPriceTxt);
        rootView=itemView.findViewById(R.id.itemRootView);
    }
}
