/*
 * Binds HomeGuideSubjectTitleBean items to rows showing an image and a title, and forwards row
 * taps to an optional listener. setDataList only stores the reference, so the caller must notify
 * the adapter afterwards; with no list set the adapter reports zero rows.
 */
package com.obnolio.ubaby.views.tabs.goodstab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.obnolio.controller.utils.glide.BorderRound;
import com.obnolio.controller.utils.glide.GlideLoadConfig;
import com.obnolio.controller.utils.glide.GlideUtils;
import com.obnolio.libcore.util.Misc;
import com.obnolio.ubaby.R;
import com.obnolio.ubaby.model.shoppingguide.HomeGuideSubjectTitleBean;

import java.util.List;

public class HBrandProductListAdapter extends RecyclerView.Adapter<BrandProductItemViewHolder> {
    private List<HomeGuideSubjectTitleBean> dataList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Shared by all rows: rounded corners of Misc.dip2px(5) and the same drawable as placeholder
     * and error image.
     */
    GlideLoadConfig defaultconfig = GlideLoadConfig.parseBuilder(GlideUtils.defConfig)
            .setBorderItem(new BorderRound(12, 0, Misc.dip2px(5)))
            .setBorderRound(true)
            .setPlaceHolderResId(R.drawable.comm_icon_pic_party)
            .setErrorResId(R.drawable.comm_icon_pic_party)
            .build();

    /**
     * May be left unset; taps are then ignored.
     */
    public void setmOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }


    public void setDataList(List<HomeGuideSubjectTitleBean> list) {
        dataList = list;
    }

    @Override
    public BrandProductItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = Misc.inflate(R.layout.tabshopping_horizontal_brand_item_layout, parent);
        return new BrandProductItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final BrandProductItemViewHolder holder, final int position) {
        if (dataList != null) {
            final HomeGuideSubjectTitleBean bean = dataList.get(position);
            GlideUtils.loadStringRes(holder.headerIcon, bean.pic, defaultconfig, null);
            holder.groupTitleTxt.setText(bean.title);
            holder.itemRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickListener != null) {
                        // The item is looked up again at tap time, using the position captured at
                        // bind and whichever list is current then.
                        mOnItemClickListener.onItemClick(view, dataList.get(position));
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, HomeGuideSubjectTitleBean bean);
    }

}
