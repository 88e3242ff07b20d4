/*
 * Binds the flat list built by ShoppingCategoryRightFragment, where each entry is a title row or
 * an item row, into one shared layout whose two sections are shown or hidden per entry. Images
 * load through Glide at a square size of a quarter screen width, with a placeholder that is also
 * used on error. Tapping an item row sends an analytics event and opens ProductSpecialListActivity
 * with that entry's name, id and condition type; tapping a title row does nothing.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnolio.controller.analystics.UbabyAnalystics;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.ProductSpecialListActivity;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.util.ArrayList;

public class ShoppingRightCategoryAdapter extends RecyclerView.Adapter<ShoppingRightCategoryAdapter.MyViewHolder> {

    private ArrayList<ShopCatagoryBean> list;
    private ShoppingCategoryRightFragment shoppingCategoryRightFragment;

    /**
     * Matches the thumbnail size the fragment requests in parseBean, so images are loaded at the
     * size they were fetched.
     */
    int width = Misc.getScreenWidth() / 4;

    /**
     * Built once per adapter and reused for every bind.
     */
    GlideLoadConfig config = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setSize(new GlideLoadConfig.OverrideSize(width, width))
            .setPlaceHolderResId(R.drawable.comm_icon_pic_party)
            .setErrorResId(R.drawable.comm_icon_pic_party).build();

    public ShoppingRightCategoryAdapter(ShoppingCategoryRightFragment shoppingCategoryRightFragment,ArrayList<ShopCatagoryBean> list){
        this.list=list;
        this.shoppingCategoryRightFragment=shoppingCategoryRightFragment;
    }




    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new MyViewHolder(LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.shopping_condition_item, parent, false));
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final ShopCatagoryBean shopCatagoryBean = list.get(position);

        // Both kinds share one layout, so each bind must set both sections, since a recycled
        // holder may last have shown the other kind.
        if(!shopCatagoryBean.isTitle){
            holder.titleLl.setVisibility(View.GONE);
            holder.ll.setVisibility(View.VISIBLE);
            holder.tv.setText(list.get(position).getName());
        }else{
            holder.titleLl.setVisibility(View.VISIBLE);
            holder.ll.setVisibility(View.GONE);
            holder.titleTv.setText(list.get(position).getName());
        }

        String pic_path = shopCatagoryBean.getImage_path();

        // Every bind starts a load into holder.iv, which replaces the image a recycled holder last
        // showed.
        if(!TextUtils.isEmpty(pic_path)) {
            GlideUtils.loadStringRes(ApplicationManager.getContext(),holder.iv,pic_path,config,null);
        } else {
            GlideUtils.loadStringRes(ApplicationManager.getContext(),holder.iv,"", config,null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Title rows ignore taps; only item rows navigate.
                if(!shopCatagoryBean.isTitle){
                    // The string id is converted through Misc.parseLong with 0 passed as the
                    // default.
                    UbabyAnalystics.getInstance().sendEvent(Misc.parseLong(shopCatagoryBean.getId(),0), new String[]{ShoppingRightCategoryAdapter.this.getClass().getSimpleName(), UbabyAnalystics.KEY_EVENT.Tools_ShoppingGuide_SpecialCategory.getTotalEvent()});
                    // The row's name, id and condition type go to the list screen as three extras.
                    Intent intent = new Intent(ApplicationManager.getContext(), ProductSpecialListActivity.class);
                    intent.putExtra("special_title",shopCatagoryBean.getName());
                    intent.putExtra("special_type_id",shopCatagoryBean.getId());
                    intent.putExtra("special_type",shopCatagoryBean.getConditionType());
                    Misc.startActivity(intent);
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    /**
     * Caches both sections' views once per holder, so onBindViewHolder only toggles and fills
     * them.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll;
        LinearLayout titleLl;
        TextView tv;
        ImageView iv;
        TextView titleTv;
        TextView desTv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv=(TextView) itemView.findViewById(R.id.tv_condition_title);
            iv=(ImageView) itemView.findViewById(R.id.iv_condition_icon);
            ll=(LinearLayout) itemView.findViewById(R.id.ll_condition_title);
            titleTv=(TextView) itemView.findViewById(R.id.tv_condition_big_title);
            titleLl=(LinearLayout) itemView.findViewById(R.id.ll_condition_big_title);
            desTv=(TextView) itemView.findViewById(R.id.tv_condition_des_title);
        }

    }


    @Override
    public int getItemViewType(int position) {
        return Math.round(10 *position);
    }


}
