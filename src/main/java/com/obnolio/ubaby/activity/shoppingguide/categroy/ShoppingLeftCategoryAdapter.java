/*
 * Marked deprecated; adapts a vertical list of category names, marks one selected row with a
 * colored line and reports taps to a listener. cuurentIndex holds the selected position and starts
 * at 0. Each tap refreshes both the old and the new row, so onBindViewHolder redraws them with the
 * right state.
 */
package com.obnolio.ubaby.activity.shoppingguide.categroy;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.util.ArrayList;

@Deprecated
public class ShoppingLeftCategoryAdapter extends RecyclerView.Adapter<ShoppingLeftCategoryAdapter.LeftHolder> {

    private ArrayList<ShopCatagoryBean> list;
    private int cuurentIndex;
    private OnItemClickListener listener;

    public ShoppingLeftCategoryAdapter(ArrayList<ShopCatagoryBean> list) {
        this.list = list;
    }

    @Override
    public LeftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LeftHolder(LayoutInflater.from(ApplicationManager.getContext()).inflate(R.layout.shopping_category_item_left, parent, false));
    }

    @Override
    public void onBindViewHolder(final LeftHolder holder, final int position) {
        final int index=position;
        ShopCatagoryBean ShopCatagoryBean = list.get(position);

        holder.titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selection only moves when a listener is set; without one, taps change nothing.
                if(listener!=null){
                    listener.onClick(holder.itemView,index);
                    // The old row is notified before cuurentIndex changes so both rows rebind;
                    // with row 0 selected, tapping row 3 redraws row 0 plain and row 3
                    // highlighted.
                    notifyItemChanged(cuurentIndex);
                    cuurentIndex=index;
                    notifyItemChanged(cuurentIndex);
                }


            }
        });


        if(cuurentIndex==position){
            holder.lineView.setBackgroundResource(R.color.ubaby_3cd3db);
            // The selected row is not clickable, so tapping it again does not fire the listener a
            // second time.
            holder.titleTv.setClickable(false);
        }else{
            // Other rows are reset to white and clickable because a recycled holder may still
            // carry the highlighted state.
            holder.lineView.setBackgroundColor(0xFFFFFFFF);
            holder.titleTv.setClickable(true);
        }


        holder.titleTv.setText(ShopCatagoryBean.getName());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class LeftHolder extends RecyclerView.ViewHolder {
        View lineView;
        TextView titleTv;


        public LeftHolder(View itemView) {
            super(itemView);
            lineView=itemView.findViewById(R.id.view);
            titleTv = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }


    public interface OnItemClickListener{
        void onClick(View view,int pos);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }



}
