/*
 * Binds a flat list of category beans to grid cells. A bean flagged isTitle shows the big-title
 * layout, and any other bean shows the small-title layout. Every cell loads the bean's image with
 * a square, quarter-screen request size and one drawable for both placeholder and error. Tapping a
 * non-title cell records a tracking event and opens the special product list screen for that bean.
 * The fragment sets the isTitle flags before it builds this adapter.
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

import com.obnolio.controller.analytics.PageTracker;
import com.obnolio.controller.utils.glide.GlideImageLoader;
import com.obnolio.controller.utils.glide.ImageRequestOptions;
import com.obnolio.libcore.context.ApplicationManager;
import com.obnolio.libcore.util.MiscUtils;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.activity.newshopmall.ProductSpecialListActivity;
import com.obnolio.ubaby.model.shoppingguide.ShopCatagoryBean;

import java.util.ArrayList;

public class ShopCategoryAdapter extends RecyclerView.Adapter<ShopCategoryAdapter.ConditionViewHolder> {

    /**
     * ShopCategoryFragment passes the same flatList that its span lookup reads, so both resolve
     * each position to the same bean.
     */
    private ArrayList<ShopCatagoryBean> items;
    private ShopCategoryFragment fragment;

    public ShopCategoryAdapter(ShopCategoryFragment fragment, ArrayList<ShopCatagoryBean> items) {
        this.items = items;
        this.fragment = fragment;
    }

    /**
     * Each cell holds both the small-title and big-title layouts, so one holder can show either
     * kind by switching visibility.
     */
    class ConditionViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;//小标题
        ImageView iconView;
        LinearLayout titleLayout;//小分类标题layout
        TextView bigTitleText;
        LinearLayout bigTitleLayout;//大标题layout
        TextView desTitleText;


        public ConditionViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_condition_title);
            iconView = (ImageView) itemView.findViewById(R.id.iv_condition_icon);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.ll_condition_title);
            bigTitleText = (TextView) itemView.findViewById(R.id.tv_condition_big_title);
            bigTitleLayout = (LinearLayout) itemView.findViewById(R.id.ll_condition_big_title);
            desTitleText = (TextView) itemView.findViewById(R.id.tv_condition_des_title);
        }
    }

    /**
     * Set once when the adapter is created. For example, a 1080 px wide screen gives 270.
     */
    int imageSize = MiscUtils.getScreenWidth() / 4;

    /**
     * Built once and reused on every bind.
     */
    ImageRequestOptions options =
            ImageRequestOptions.toBuilder(GlideImageLoader.defaultOptions)
                    .setSize(new ImageRequestOptions.ImageSize(imageSize, imageSize))
                    .placeholder(Integer.valueOf(R.drawable.comm_icon_pic_party))
                    .error(Integer.valueOf(R.drawable.comm_icon_pic_party)).build();

    @Override
    public ConditionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        return new ConditionViewHolder(LayoutInflater.from(ApplicationManager.getContext())
                .inflate(R.layout.shopping_condition_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ConditionViewHolder holder, int position) {
        final ShopCatagoryBean bean = items.get(position);
        // Both branches set both visibilities because holders are recycled. A holder that last
        // showed a title would otherwise keep its big-title layout visible.
        if (bean.isTitle) {
            holder.bigTitleLayout.setVisibility(View.VISIBLE);
            holder.titleLayout.setVisibility(View.GONE);
            holder.bigTitleText.setText(items.get(position).getName());
        } else {
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.bigTitleLayout.setVisibility(View.GONE);
            holder.titleText.setText(items.get(position).getName());
        }

        String image_path = bean.getImage_path();
        // TextUtils.isEmpty is true for both null and "", so a null path reaches the loader as "".
        if (!TextUtils.isEmpty(image_path)) {
            GlideImageLoader.load(ApplicationManager.getContext(), holder.iconView, image_path, options, null);
        } else {
            GlideImageLoader.load(ApplicationManager.getContext(), holder.iconView, "", options, null);
        }

        // The listener captures the bean bound at this moment. It is replaced on every bind, so a
        // recycled holder never opens an older bean.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!bean.isTitle) {
                    // parseLongOr falls back to 0 when the id is not a number. The event is tagged
                    // with the adapter's simple class name.
                    PageTracker.getInstance().track(MiscUtils.parseLongOr(bean.getId(), 0L), new String[]{ShopCategoryAdapter.this.getClass().getSimpleName(), PageTracker.TrackEvent.Tools_ShoppingGuide_SpecialCategory.toKey()});
                    Intent intent = new Intent(ApplicationManager.getContext(), ProductSpecialListActivity.class);
                    intent.putExtra("special_title", bean.getName());
                    intent.putExtra("special_type_id", bean.getId());
                    intent.putExtra("special_type", bean.getConditionType());
                    MiscUtils.startNewTask(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own type; for example, position 3 gives 30. onCreateViewHolder
        // ignores viewType and inflates the same layout for every type.
        return Math.round(position * 10);
    }
}
